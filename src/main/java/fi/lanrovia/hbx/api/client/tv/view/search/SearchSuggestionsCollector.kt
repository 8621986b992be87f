/*
 * Takes each value from the suggestions flow, casts it to MatrixCursor, so any other type throws,
 * and wraps it in a SimpleCursorAdapter mapping the first suggestion text column to a one-line
 * dropdown item's text view.
 */
package fi.lanrovia.hbx.api.client.tv.view.search

import android.app.SearchManager
import android.database.MatrixCursor
import androidx.cursoradapter.widget.SimpleCursorAdapter
import kotlinx.coroutines.flow.FlowCollector

class SearchSuggestionsCollector<T>(private val fragment: SearchFragment) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        value as MatrixCursor
        val adapter = SimpleCursorAdapter(
            fragment.activity,
            android.R.layout.simple_dropdown_item_1line,
            value,
            arrayOf(SearchManager.SUGGEST_COLUMN_TEXT_1),
            intArrayOf(android.R.id.text1),
            0
        )
    }

}
