/*
 * Reacts to each selected-channel emission by showing the channel's name, or a select-channel
 * prompt when null, and loading its logo into the activity's views. It then starts playback if the
 * user wants it.
 */
package fi.lanrovia.hbx.api.client.ui

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import kotlinx.coroutines.flow.FlowCollector

class ChannelNameCollector(private val activity: RadioActivity) : FlowCollector<ChannelMedia?> {
    override suspend fun emit(value: ChannelMedia?) {
        val channel = value
        activity.mtvCurrentChannel.text = channel?.name
            ?: StringService.getText(
                activity.context,
                R.string.radio_select_channel
            )

        activity.imageFetcher?.loadImage(
            channel?.channelLogoUri, activity.channelLogoView
        )

        // Playback starts only for a non-null channel, only when the stored want-playback flag is
        // set, and only when the delegate reports nothing is already playing.
        channel?.let {
            if (activity.viewModel.wantPlayback && !activity.radioPlaybackDelegate.isPlaying())
                activity.playChannel(it)
        }
    }
}
