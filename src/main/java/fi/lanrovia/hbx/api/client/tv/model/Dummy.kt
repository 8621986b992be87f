package fi.lanrovia.hbx.api.client.tv.model

/**
 * Placeholder item shown in a paged row or grid while its page loads; reason is the card title.
 */
class Dummy(val reason: String)
