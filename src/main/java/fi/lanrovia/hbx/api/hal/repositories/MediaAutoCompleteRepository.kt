/*
 * Turns typed search text into auto-complete suggestions. querySuggestions drops each query into a
 * conflated channel. A coroutine started at construction first loads the search form, then reads
 * queries through queryFlow and debounces them by 150 ms. It hands each surviving query to query,
 * which cancels any earlier search and starts a MediaAutoCompleteSearch. Results go into
 * suggestionsState and are read from searchSuggestionsFlow, and mapAggregations turns a raw
 * aggregation map into suggestion strings.
 */
package fi.lanrovia.hbx.api.hal.repositories

import android.content.Context
import android.util.Log
import app.hal.flows.MediaAutoCompleteSearch
import flows.QueryChannelFlow
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.naszawizja.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import org.koin.core.component.KoinComponent

class MediaAutoCompleteRepository(
        val context: Context,
        profile: String = ""
) : KoinComponent {

    companion object {
        val TAG = MediaAutoCompleteRepository::class.java.simpleName
        const val KEY_VALUE = "value"
        const val KEY_SUGGESTION = "suggestion"
        const val KEY_AGGREGATIONS = "aggregations"
        const val KEY_BUCKETS = "buckets"
        const val KEY_AUTO_COMPLETE = "xrtv:auto-complete"
    }

    /**
     * Latest search started by query, kept only so it can be cancelled when a newer query arrives;
     * its result is never awaited here.
     */
    private var pendingQuery: Deferred<*>? = null
    /**
     * Scope shared by the collecting coroutine from init and by every search started in query.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Starts empty and is exposed read-only through searchSuggestionsFlow.
     */
    internal val suggestionsState = MutableStateFlow<List<String>>(emptyList())
    var resourceLink: Link? = null
    /**
     * Set by getFormRR only when a form was found, so a failed lookup is tried again on the next
     * call.
     */
    private var cachedForm: ReadableRepresentation? = null
    var queryProfile = profile

    /**
     * With the comparator, a repeated empty list is dropped; the StateFlow itself already skips a
     * value equal to the current one.
     */
    val searchSuggestionsFlow: Flow<List<String>> = suggestionsState.asStateFlow()
            .distinctUntilChanged(EmptyStateComparator)

    /**
     * Conflated channel: a send never waits, and only the latest unreceived value is kept.
     */
    internal val queryChannel = Channel<String>(Channel.CONFLATED)

    /**
     * Reports "same" only when both lists are empty, so [] then [] is suppressed, while ["a"] then
     * ["b"] passes.
     */
    private object EmptyStateComparator : Function2<List<String>, List<String>, Boolean>  {
        override fun invoke(old: List<String>, new: List<String>): Boolean {
            return old.isEmpty() && new.isEmpty()
        }
    }

    /**
     * getFormRR completes before the query flow is collected, so the form is looked up once up
     * front. An exception from the flow ends collection and is only logged, after which no further
     * queries are processed.
     */
    init {
        scope.launch {
            getFormRR()
            try {
                queryFlow().debounce(150).collect(SuggestionCollector(this@MediaAutoCompleteRepository))
            } catch (e: Throwable) {
                Log.e(TAG, "Exception from the flow: $e")
            }
        }
    }

    internal suspend fun getFormRR(): ReadableRepresentation? {
        // A cached form is returned without a network call.
        cachedForm?.let { return it }

        val hal = HalAPI.getHal(context, arrayOf(HttpClientHelper.getServiceUrl(context)))
        // A null response or no resource under the form rel both lead to the warning branch and a
        // null result.
        val nodes = hal.responseRR?.getResourcesByRel(context.getString(R.string.xrtv_auto_complete_query_form))
        val form = nodes?.firstOrNull()
        if (form != null) {
            cachedForm = form
            return form
        } else {
            Log.w(TAG, "Form not found(${hal.lastResponseCode}): ${hal.halReader.errorResponseRR}")
        }
        return null
    }

    private suspend fun query(query: String) {
        // Cancelling first lets a newer query supersede a search still running for older text.
        pendingQuery?.cancel()
        pendingQuery = scope.async(Dispatchers.Default) {
                MediaAutoCompleteSearch(this@MediaAutoCompleteRepository, query) }
    }

    // Extracts the suggestion values from the auto-complete aggregation buckets
    internal fun mapAggregations(aggregations: Map<*, *>): List<String> {
        // Keeps only String keys with Map values, so the cast below only sees a Map or null, and a
        // missing entry becomes an empty map.
        val filtered = aggregations.filter { (key, value) -> key is String && value is Map<*, *> }
        val autoComplete = filtered[KEY_AUTO_COMPLETE] as Map<*, *>? ?: emptyMap<Any, Any>()
        val buckets = autoComplete[KEY_BUCKETS] ?: emptyList<Any>()
        val bucketMaps = if (buckets is List<*>) buckets.filterIsInstance<Map<*, *>>() else emptyList()
        // Example: {"xrtv:auto-complete": {"buckets": [{"suggestion": {"value": "abc"}},
        // {"suggestion": "x"}]}} gives ["abc"]. A bucket whose suggestion is not a map, or has no
        // String value, is skipped.
        return bucketMaps.mapNotNull { bucket ->
            when (val suggestion = bucket[KEY_SUGGESTION]) {
                is Map<*, *> -> suggestion.filter { (key, value) -> key is String && value is String }[KEY_VALUE] as String?
                else -> null
            }
        }
    }

    @ExperimentalCoroutinesApi
    private suspend fun queryFlow(): Flow<String> {
        // Built from QueryChannelFlow with this repository and collected once, by the coroutine in
        // init.
        return channelFlow(QueryChannelFlow(this@MediaAutoCompleteRepository))
    }

    @ExperimentalCoroutinesApi
    fun querySuggestions(query: String) {
        try {
            // Returns at once; the channel keeps the latest value for the query flow.
            queryChannel.trySendBlocking(query)
        } catch (e: ClosedSendChannelException) { }
    }

    /**
     * Bridges the debounced flow to query, so each value reaching it starts a new search.
     */
    private class SuggestionCollector(private val repository: MediaAutoCompleteRepository): FlowCollector<String> {

        override suspend fun emit(value: String) {
            repository.query(value)
        }

    }

}
