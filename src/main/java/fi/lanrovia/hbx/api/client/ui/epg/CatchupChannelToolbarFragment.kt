/*
 * Channel toolbar fragment fixed to catch-up channel mode.
 */
package fi.lanrovia.hbx.api.client.ui.epg

import fi.lanrovia.hbx.api.hal.data.ChannelMode

class CatchupChannelToolbarFragment : ChannelToolBarFragment(ChannelMode.CATCHUP)
