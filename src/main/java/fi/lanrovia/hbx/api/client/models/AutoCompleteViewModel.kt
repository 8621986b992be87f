/*
 * Turns autocomplete suggestions from the injected repository into cursor rows for a
 * search-suggestion UI. Callers send typed text through querySuggestions, results arrive on the
 * repository's suggestion flow, and each emitted list is rebuilt into a new MatrixCursor off the
 * main thread. Setting domain forwards the enum's string to the repository's queryProfile.
 */
package fi.lanrovia.hbx.api.client.models

import android.app.Application
import android.database.MatrixCursor
import androidx.lifecycle.AndroidViewModel
import fi.lanrovia.hbx.api.hal.repositories.MediaAutoCompleteRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AutoCompleteViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    enum class SuggestionsDomain(val value: String) {
        PROGRAMS("pr"),
        VOD("vd"),
        PROGRAMS_AND_VOD("")
    }

    /**
     * Resolved through Koin on the first read of value, so the repository is not created until a
     * member below uses it.
     */
    private val autoCompleteRepository: Lazy<MediaAutoCompleteRepository> = inject<MediaAutoCompleteRepository>()

    private var currentDomain = SuggestionsDomain.PROGRAMS_AND_VOD
    var domain: SuggestionsDomain
        get() = currentDomain

        set(value) {
            // The repository is updated before the local field, so domain only reports the new
            // value after it has been passed on.
            autoCompleteRepository.value.queryProfile = value.value
            currentDomain = value
        }

    /**
     * mapLatest cancels building a cursor for an older list as soon as a newer list arrives.
     */
    val searchSuggestionsCursorFlow: Flow<MatrixCursor> = autoCompleteRepository.value.searchSuggestionsFlow.mapLatest{ sugs ->
        val matrixCursor = MatrixCursor(arrayOf("_id", "suggest_text_1", "suggest_intent_query"))

        // Each row uses its list index as _id and the suggestion as both the shown text and the
        // search query.
        sugs.forEachIndexed { idx, s ->
            matrixCursor.addRow(arrayOf<Any>(idx, s, s))
        }; matrixCursor
    }.flowOn(Dispatchers.Default)

    fun querySuggestions(query: String) = autoCompleteRepository.value.querySuggestions(query)
}
