package app.epg

import android.view.View
import fi.lanrovia.hbx.api.client.ui.DateSelectorFragment
import fi.lanrovia.hbx.api.client.ui.epg.ChannelToolBarFragment

/**
 * Click listener that shows the date selector dialog for a channel toolbar.
 */
class DateSelectorClickListener(private val toolBarFragment: ChannelToolBarFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val dialogFragment = DateSelectorFragment()
        // Each click creates a new dialog, hosted by the toolbar's parent fragment manager.
        dialogFragment.show(toolBarFragment.parentFragmentManager, dialogFragment.tag)
    }
}
