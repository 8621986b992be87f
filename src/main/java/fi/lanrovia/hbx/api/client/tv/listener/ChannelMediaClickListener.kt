/*
 * Starts channel playback for a clicked channel, passing the CHANNEL video mode and the channel's
 * id as the stream id.
 */
package fi.lanrovia.hbx.api.client.tv.listener

import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.leanback.widget.Presenter

import fi.lanrovia.hbx.api.client.tv.view.playback.PlaybackActivity
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

class ChannelMediaClickListener(fragment: Fragment) : AbstractClickListener<ChannelMedia>(fragment) {
    override fun onClick(item: ChannelMedia, viewHolder: Presenter.ViewHolder) {
        val intent = Intent(fragment.activity, PlaybackActivity::class.java)
        intent.putExtra("video_mode", LanroviaPlaybackController.VideoMode.CHANNEL)
        intent.putExtra("stream_id", item.channelId)
        // The clicked item's activity is launched with FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        fragment.startActivity(intent)
    }
}
