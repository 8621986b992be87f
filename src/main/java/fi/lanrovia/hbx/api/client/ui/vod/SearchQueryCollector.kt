package fi.lanrovia.hbx.api.client.ui.vod

import kotlinx.coroutines.flow.FlowCollector

class SearchQueryCollector<T>(private val activity: MovieActivity) : FlowCollector<T> {
    /**
     * The value is cast to String?, so T must be String or a ClassCastException is thrown.
     */
    override suspend fun emit(value: T) {
        activity.applySearch(value as String?)
    }
}
