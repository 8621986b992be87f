/*
 * On each back stack change, catch-up visibility is re-evaluated with the fixed filter, but only
 * once the stack is empty. The action bar elevation is refreshed on every change.
 */
package app.listeners

import androidx.fragment.app.FragmentManager
import fi.lanrovia.hbx.api.client.ui.RecordingsListActivity
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter

class BackStackFilterListener(
    private val target: RecordingsListActivity,
    private val filter: MediaQueryFilter,
): FragmentManager.OnBackStackChangedListener {
    override fun onBackStackChanged() {
        if (target.supportFragmentManager.backStackEntryCount == 0) {
            target.updateCatchupVisibility(filter)
        }
        target.updateActionBarElevation()
    }
}
