package app.ui.listeners

import androidx.loader.app.LoaderManager
import fi.lanrovia.hbx.api.client.tv.view.grid.PaginatedGridFragment
import org.koin.core.component.KoinComponent

class DelayedRetryRunnable(private val target: KoinComponent, private val action: Int) : Runnable {
    override fun run() {
        // 2: the grid's media root came back without a body; load it again
        when (action) {
            2 -> {
                val newTarget = target as PaginatedGridFragment
                // A grid that has left its activity in the meantime is not reloaded. restartLoader,
                // not initLoader, so the finished empty load is not delivered again.
                if (newTarget.isAdded) {
                    LoaderManager.getInstance(newTarget).restartLoader(0, null, newTarget)
                }
            }
        }
    }
}
