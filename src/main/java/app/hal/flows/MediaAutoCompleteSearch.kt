/*
 * Runs one autocomplete search and publishes the resulting suggestions in
 * repository.suggestionsState. A blank query clears the suggestions without sending a request.
 * Otherwise the query form is filled with the query and profile and sent asynchronously. Its
 * "aggregations" map is then turned into suggestions by repository.mapAggregations. isActive
 * checks after the await and after mapping keep a cancelled search from overwriting newer results.
 */
package app.hal.flows

import android.util.Log
import fi.lanrovia.hbx.api.hal.datastructures.forms.AutoCompleteQueryMediaForm
import fi.lanrovia.hbx.api.hal.repositories.MediaAutoCompleteRepository
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.MediaAutoCompleteSearch(repository: MediaAutoCompleteRepository, query: String) {
    // The form is fetched before the blank check, so it is requested even for blank queries.
    val queryForm = repository.getFormRR()

    // Blank covers empty and whitespace-only input, such as "  ".
    if (query.isBlank()) {
        repository.suggestionsState.value = listOf()
        return
    }

    // With no form or an inactive scope, nothing runs and the earlier suggestions stay.
    if (queryForm != null && isActive) {
        AutoCompleteQueryMediaForm(queryForm)
            .apply {
                this.complete = query
                this.profile = repository.queryProfile
            }.let { HalAPI.sendFormAsync(repository.context, it).await() }
            .also { if (!isActive) return }
            .let { it.responseRR?.getValue("aggregations") }
            .let { aggregationsField ->
                if (aggregationsField is Map<*, *>) {
                    // Keep only entries with String keys and non-null values
                    @Suppress("UNCHECKED_CAST")
                    val aggregations = (aggregationsField as Map<Any?, Any?>).filterKeys { k -> k is String }
                        .filterValues { v -> v != null } as Map<String, Any>
                    // For example, {"a" to x, 1 to y, "b" to null} becomes {"a" to x}.
                    aggregations
                } else {
                    // A null response, a missing field or a non-map value all yield an empty map
                    // for mapAggregations.
                    emptyMap<String, Any>()
                }
            }
            .let { repository.mapAggregations(it) }
            .also {
                // The return calls in the inline also blocks leave the whole function. The second
                // one, after this log, stops the state update if the search was cancelled.
                Log.i(
                    MediaAutoCompleteRepository.TAG,
                    it.joinToString(", ")
                )
            }
            .also { if (!isActive) return }
            .let { repository.suggestionsState.value = it }
    }
}
