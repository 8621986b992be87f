/*
 * Channel toolbar fragment fixed to recordings mode.
 */
package fi.lanrovia.hbx.api.client.ui.epg

import fi.lanrovia.hbx.api.hal.data.ChannelMode

class RecordingsChannelToolbarFragment : ChannelToolBarFragment(ChannelMode.RECORDINGS)
