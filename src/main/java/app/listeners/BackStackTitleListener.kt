/*
 * Keeps the action bar in step with the fragment back stack, with kind 0 for the recordings list
 * and any other kind for series. In both branches the drawer indicator is on when the stack is
 * empty and off while any entry is pushed. Nothing changes if the activity has no action bar.
 */
package app.listeners

import androidx.fragment.app.FragmentManager
import fi.lanrovia.hbx.api.client.ui.RecordingsListActivity
import fi.lanrovia.hbx.api.client.ui.vod.SeriesActivity
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

class BackStackTitleListener(
    private val target: DataAccessActivity,
    private val kind: Int,
) : FragmentManager.OnBackStackChangedListener {
    override fun onBackStackChanged() {
        when (kind) {
            0 -> {
                val activity = target as RecordingsListActivity
                val actionBar = activity.supportActionBar
                val backStackEntryCount = activity.supportFragmentManager.backStackEntryCount
                if (actionBar != null) {
                    var drawerIndicatorEnabled = false
                    if (backStackEntryCount > 0) {
                        val bucketName = activity.bucketName
                        // If entries are pushed but there is no bucket name, the previous title
                        // stays; the drawer indicator still goes off.
                        if (bucketName != null) {
                            actionBar.title = bucketName
                        }
                    } else {
                        actionBar.title = activity.rootTitle
                        drawerIndicatorEnabled = true
                    }
                    activity.drawerIndicatorEnabled = drawerIndicatorEnabled
                }
            }
            else -> {
                val activity = target as SeriesActivity
                activity.supportActionBar?.let {
                    // The action bar is only checked for presence here; its title is never changed
                    // in this branch.
                    activity.drawerIndicatorEnabled = activity.supportFragmentManager.backStackEntryCount <= 0
                }
            }
        }
    }
}
