/*
 * Connects the search item of an activity's options menu to an injected autocomplete view model.
 * setupSearch finds the item's SearchView and its inner text field and stores both. It then
 * collects the model's suggestion cursors into a new adapter each time, showing or hiding the
 * dropdown. Typed text is sent to the model through OnQueryTextListenerBase, and submitted queries
 * are exposed as two flows. setupSearch must run before either flow is collected, because each
 * flow installs its listener on the stored searchView when collection starts and does nothing if
 * that is still null.
 */
package fi.lanrovia.hbx.api.client.util

import android.app.SearchManager
import android.content.Context
import android.database.MatrixCursor
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import androidx.cursoradapter.widget.SimpleCursorAdapter
import androidx.lifecycle.lifecycleScope
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.models.AutoCompleteViewModel
import fi.lanrovia.hbx.api.client.models.AutoCompleteViewModel.SuggestionsDomain
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SearchUtil() : KoinComponent {
    companion object {
        const val TAG: String = "SearchUtil"
    }

    private var searchTextView: AutoCompleteTextView? = null
    private var searchView: SearchView? = null
    /**
     * Holds the text of a clicked suggestion, so that the text change echoed by setQuery is
     * skipped once instead of requesting suggestions for it again.
     */
    private var suggestionQuery: String? = null

    // inject lazies directly into property
    private val autoCompleteViewModel: AutoCompleteViewModel by inject()

    fun setupSearch(activity: AppCompatActivity, menu: Menu, query: String? = null) {
        val searchManager: SearchManager = activity.getSystemService(Context.SEARCH_SERVICE) as SearchManager

        val searchMenuItem: MenuItem? = menu.findItem(R.id.search)
        if (searchMenuItem != null) {
            val searchView: SearchView = searchMenuItem.actionView as SearchView
            searchView.setOnSuggestionListener(object : SearchView.OnSuggestionListener {
                override fun onSuggestionSelect(position: Int): Boolean {
                    return false
                }

                override fun onSuggestionClick(position: Int): Boolean {
                    // A cursor adapter's getItem returns the cursor moved to the clicked row, so
                    // reading column TEXT_1 below gives that row's suggestion text.
                    val cursor: MatrixCursor? = searchView.suggestionsAdapter.getItem(position) as MatrixCursor?

                    if (cursor == null) return false

                    Log.d(TAG, cursor.toString())
                    val columnIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)
                    suggestionQuery = cursor.getString(columnIndex)
                    // Passing true submits at once, which reaches onQueryTextSubmit of whichever
                    // submit-flow listener is currently installed.
                    searchView.setQuery(suggestionQuery, true)
                    return true
                }
            })

            this.searchView = searchView

            searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.componentName))

            searchTextView = searchView.findViewById<View>(R.id.search_src_text) as AutoCompleteTextView
            searchTextView?.setHintTextColor(
                    ResourcesCompat.getColor(
                            activity.resources,
                            R.color.actionbar_search_text_hint_color,
                            activity.theme
                    )
            )

            // Every emitted cursor replaces the whole adapter. An empty cursor closes the dropdown
            // instead of showing an empty list.
            activity.lifecycleScope.launchWhenCreated {
                autoCompleteViewModel.searchSuggestionsCursorFlow.collect { suggestions ->
                    searchView.suggestionsAdapter = SimpleCursorAdapter(
                            activity,
                            android.R.layout.simple_dropdown_item_1line,
                            suggestions,
                            arrayOf<String>(
                                    SearchManager.SUGGEST_COLUMN_TEXT_1
                            ),
                            intArrayOf(
                                    android.R.id.text1
                            ),
                            0
                    )

                    if (suggestions.count < 1) searchTextView?.dismissDropDown()
                            else searchTextView?.showDropDown()
                }
            }

            // A given query expands the item and fills the field without submitting, unless the
            // field already holds that text. Focus is cleared in both cases.
            if (query != null) {
                if (searchView.query != query) {
                    searchMenuItem.expandActionView()
                    searchView.setQuery(query, false)
                }
                searchView.clearFocus()
            }
        }
    }

    /**
     * Unlike setupSearch, these two helpers do not check for a missing search item and fail if the
     * menu lacks R.id.search.
     */
    fun getSearchActionView(menu: Menu): SearchView =
            menu.findItem(R.id.search).actionView as SearchView

    fun getSearchView(menu: Menu): MenuItem =
            menu.findItem(R.id.search) as MenuItem

    /**
     * Returning false leaves SearchView free to run its default submit handling as well. A null
     * query throws at the !!, the exception is caught, and nothing is emitted.
     */
    val querySubmitFlow: Flow<String> = callbackFlow {
        val callback: OnQueryTextListenerBase = object : OnQueryTextListenerBase() {
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchTextView?.dismissDropDown()

                try {
                    trySendBlocking(query!!)
                } catch (ignored: Exception) {
                }
                return false
            }
        }

        searchView?.setOnQueryTextListener(callback)

        // Keeps the flow open until the collector cancels, then detaches the listener. SearchView
        // holds only one query listener, so collecting both flows leaves only the one installed
        // last active.
        awaitClose { searchView?.setOnQueryTextListener(null) }
    }

    /**
     * Same as querySubmitFlow, except that returning true marks the submit as handled, so
     * SearchView skips its default handling.
     */
    val querySubmitFlowManual: Flow<String> = callbackFlow {
        val callback: OnQueryTextListenerBase = object : OnQueryTextListenerBase() {
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchTextView?.dismissDropDown()

                try {
                    trySendBlocking(query!!)
                } catch (ignored: Exception) {
                }
                return true
            }
        }

        searchView?.setOnQueryTextListener(callback)

        awaitClose { searchView?.setOnQueryTextListener(null) }
    }

    /**
     * A null text returns false. A text equal to the clicked suggestion clears the marker and also
     * returns false. Any other text asks the model for suggestions and returns true.
     */
    private abstract inner class OnQueryTextListenerBase : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(newText: String?): Boolean {
            if (newText == null) return false

            if (newText == suggestionQuery) {
                suggestionQuery = null
                return false
            }
            autoCompleteViewModel.querySuggestions(newText)
            return true
        }
    }

    /**
     * The setter pushes each new domain to the model before storing it. The initial value is not
     * pushed, because the initializer does not call the setter.
     */
    var suggestionsDomain: SuggestionsDomain = SuggestionsDomain.PROGRAMS_AND_VOD
        set(value) {
            autoCompleteViewModel.domain = value
            field = value
        }
}
