package v7

import androidx.fragment.app.FragmentManager
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

/**
 * The drawer toggle shows only at the root listing; inside a pushed listing the Up arrow goes back.
 */
class BackStackChangeListener(private val activity: DataAccessActivity) : FragmentManager.OnBackStackChangedListener {
    override fun onBackStackChanged() {
        activity.drawerIndicatorEnabled = activity.supportFragmentManager.backStackEntryCount <= 0
    }
}
