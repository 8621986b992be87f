/*
 * Inflates one of two switcher layouts, chosen by the uses_channel_category_filters boolean
 * resource, and exposes the ChannelSelector child fragment found in that layout.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback.osd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.view.playback.ChannelSelector

class ChannelSwitcherFragment : AbstractOSDFragment() {

    lateinit var channelSelector: ChannelSelector
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val usesCategoryFilter = resources.getBoolean(R.bool.uses_channel_category_filters)
        val layoutResource: Int =
            if (usesCategoryFilter) {
                R.layout.fragment_channel_category_switcher
            } else {
                R.layout.fragment_channel_switcher
            }
        val view = inflater.inflate(layoutResource, container, false)
        // Both layouts must contain a child fragment with id channel_selector that implements
        // ChannelSelector, or this cast throws; reading channelSelector before onCreateView runs
        // throws as well.
        channelSelector = childFragmentManager.findFragmentById(R.id.channel_selector) as ChannelSelector
        return view
    }
}
