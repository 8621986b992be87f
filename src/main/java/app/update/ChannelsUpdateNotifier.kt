/*
 * Tells every channel-set listener registered on the repository, in iteration order, that the
 * channels were updated.
 */
package app.update

import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository

internal class ChannelsUpdateNotifier(val repository: ChannelMediaRepository) {

    fun notifyListeners() {
        repository.channelSetChangedListeners.forEach { listener ->
            listener.onChannelsUpdated()
        }
    }
}
