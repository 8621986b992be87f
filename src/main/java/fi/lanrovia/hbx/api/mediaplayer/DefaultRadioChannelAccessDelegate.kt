/*
 * Decides whether a channel may open from its playback access status. A channel that is not
 * purchased, or not playable on this device, is refused with a short toast explaining why. Every
 * other status is accepted.
 */
package fi.lanrovia.hbx.api.mediaplayer

import android.content.Context
import android.widget.Toast
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.naszawizja.R

class DefaultRadioChannelAccessDelegate(val context: Context) : LanroviaPlaybackController.ChannelAccessDelegate  {
    override fun shouldOpenChannel(channel: ChannelMedia): Boolean {
        when (channel.playbackAccessStatus) {
            ChannelMedia.PlaybackAccessStatus.NOT_PURCHASED -> {
                Toast.makeText(context, StringService.getText(context, R.string.error_channel_not_purchased), Toast.LENGTH_SHORT).show()
                return false
            }
            ChannelMedia.PlaybackAccessStatus.NOT_PLAYABLE_ON_DEVICE -> {
                Toast.makeText(context, StringService.getText(context, R.string.error_channel_not_playable_on_device), Toast.LENGTH_SHORT).show()
                return false
            }
            else -> {
                return true
            }
        }
    }
}
