package fi.lanrovia.hbx.api.client.tv.view.main

/**
 * The main TV activity.
 */

class TVActivity : TVMainActivityBase()
