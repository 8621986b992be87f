package app.listeners

import android.view.View
import fi.lanrovia.hbx.api.client.ui.ChannelSelectorFragment

class SearchFocusListener(
    private val target: ChannelSelectorFragment,
): View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Categories show only on gaining focus with no query, where null and "" count alike.
        if (hasFocus && target.viewModel.queryFilter.isNullOrEmpty()) {
            target.showCategories()
        }
    }
}
