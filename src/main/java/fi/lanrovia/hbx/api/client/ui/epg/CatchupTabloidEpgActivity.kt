/*
 * Tabloid EPG screen that always runs in catch-up mode.
 */
package fi.lanrovia.hbx.api.client.ui.epg

import fi.lanrovia.hbx.api.hal.data.ChannelMode

class CatchupTabloidEpgActivity : TabloidEpgActivity() {
    override val mMode: ChannelMode = ChannelMode.CATCHUP
}
