/*
 * Passes each search query the flow emits to MovieActivity.applySearch.
 */
package fi.lanrovia.hbx.api.client.ui.vod

import kotlinx.coroutines.flow.FlowCollector

class SearchQueryCollector(private val activity: MovieActivity) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        activity.applySearch(value)
    }
}
