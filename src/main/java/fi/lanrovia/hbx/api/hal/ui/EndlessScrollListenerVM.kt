/*
 * Starts loading the next page when a RecyclerView scrolls near the end of its loaded items. A new
 * load starts only when there is no earlier job or that job has completed.
 */
package fi.lanrovia.hbx.api.hal.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.login.EndlessScrollErrorClearer
import fi.lanrovia.hbx.api.hal.repositories.LoaderInterface
import kotlinx.coroutines.Job

class EndlessScrollListenerVM @JvmOverloads constructor(private val loader: LoaderInterface, private val visibleThreshold: Int = 5) : RecyclerView.OnScrollListener() {
	var loadingJob: Job? = null

	override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
		super.onScrolled(recyclerView, dx, dy)

		val layoutManager = recyclerView.layoutManager
		// GridLayoutManager passes because it extends LinearLayoutManager; any other manager
		// throws.
		val lastVisibleItem = when (layoutManager) {
			is LinearLayoutManager ->
				layoutManager.findLastVisibleItemPosition()
			else -> throw IllegalStateException("Layout manager not supported" + layoutManager!!.javaClass)
		}

		// Example: with 20 items and threshold 5, reaching position 16 gives 21 > 20, so the next
		// page loads.
		if (loadingJob?.isCompleted != false && lastVisibleItem + visibleThreshold > loader.itemCount) {
			val job = loader.loadNextPage()
			job.invokeOnCompletion(EndlessScrollErrorClearer(this))
			loadingJob = job
		}
	}

	companion object
}
