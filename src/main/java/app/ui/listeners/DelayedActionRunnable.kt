/*
 * Runs one of two deferred actions, picked by an integer code: the entrance transition of a
 * paginated grid fragment, or a sync of the playback controller's player position.
 */
package app.ui.listeners

import fi.lanrovia.hbx.api.client.tv.view.grid.PaginatedGridFragment
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import org.koin.core.component.KoinComponent

class DelayedActionRunnable(private val target: KoinComponent, private val action: Int) : Runnable {
    override fun run() {
        // 0: target is a grid fragment; any other value: target is the playback controller
        when (action) {
            0 -> {
                val newTarget = target as PaginatedGridFragment
                // The transition is skipped when the fragment is detached or its activity is
                // finishing or destroyed. Checking activity first keeps requireActivity from
                // throwing.
                if (newTarget.activity != null &&
                    !newTarget.requireActivity().isFinishing &&
                    !newTarget.requireActivity().isDestroyed
                ) {
                    newTarget.startEntranceTransition()
                }
            }

            else -> {

                val newTarget = target as LanroviaPlaybackController
                newTarget.syncPlayerPosition()
            }
        }
    }

}
