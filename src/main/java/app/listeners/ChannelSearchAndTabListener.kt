package app.listeners

import androidx.appcompat.widget.SearchView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import fi.lanrovia.hbx.api.client.ui.ChannelSelectorFragment
import fi.lanrovia.hbx.api.client.ui.epg.TabloidEpgChannelDateActivity

// Close listener for the channel search view, and tab configuration strategy
// for the EPG channel date tabs.
class ChannelSearchAndTabListener(
    private val target: Any,
) : SearchView.OnCloseListener, TabLayoutMediator.TabConfigurationStrategy {
    /**
     * This is only valid when target is a ChannelSelectorFragment. Returning false keeps the
     * SearchView's default close handling.
     */
    override fun onClose(): Boolean {
        val thisRef = target as ChannelSelectorFragment
        thisRef.showChannels()
        return false
    }

    /**
     * This is only valid when target is a TabloidEpgChannelDateActivity. A null pagerAdapter
     * leaves the tab without text.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val thisRef = target as TabloidEpgChannelDateActivity
        tab.text = thisRef.pagerAdapter?.getPageTitle(position)
    }
}
