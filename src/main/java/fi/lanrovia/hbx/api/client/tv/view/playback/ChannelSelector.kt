package fi.lanrovia.hbx.api.client.tv.view.playback

import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia

/**
 * A channel list on the playback screen that reports picked channels to its listeners.
 */
interface ChannelSelector {
    fun addChannelSelectionListener(listener: Listener): Boolean

    fun removeChannelSelectionListener(listener: Listener): Boolean

    /**
     * Moves the focus to the channel, if the list holds it.
     */
    fun setFocusedChannel(channel: ChannelMedia)

    interface Listener {
        fun onChannelSelected(channel: ChannelMedia)
    }
}
