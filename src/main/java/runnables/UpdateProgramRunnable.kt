package runnables

import fi.lanrovia.hbx.api.client.datasource.ChannelOnNowRVAdapter
import fi.lanrovia.hbx.api.client.ui.NavigationDrawerFragment

/**
 * Runnable posted to the UI thread; [kind] 1 refreshes the programs of an on-now adapter's rows,
 * any other kind syncs a navigation drawer's toggle with the drawer's state.
 */
class UpdateProgramRunnable(
    val target: Any,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            1 -> {
                val adapter = target as ChannelOnNowRVAdapter
                adapter.attachedHolders.forEach { adapter.updateHolderPrograms(it) }
            }
            else -> {
                val fragment = target as NavigationDrawerFragment
                fragment.drawerToggle?.syncState()
            }
        }
    }
}
