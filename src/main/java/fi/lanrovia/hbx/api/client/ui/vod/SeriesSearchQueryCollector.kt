/*
 * Forwards each submitted search query string to SeriesActivity.search.
 */
package fi.lanrovia.hbx.api.client.ui.vod

import kotlinx.coroutines.flow.FlowCollector

class SeriesSearchQueryCollector(private val activity: SeriesActivity) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        activity.search(value)
    }
}
