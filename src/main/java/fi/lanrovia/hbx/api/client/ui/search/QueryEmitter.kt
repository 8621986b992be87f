package fi.lanrovia.hbx.api.client.ui.search

import android.view.Menu
import kotlinx.coroutines.flow.FlowCollector

/**
 * Search emitter.
 * <p/>
 * Created in SearchActivity#onCreateOptionsMenu()
 */
class QueryEmitter(private val activity: SearchActivity, private val menu: Menu) : FlowCollector<String?> {
  /**
   * Stores the submitted query, performs the search and clears the focus of the search view.
   */
  override suspend fun emit(value: String?) {
    // A null submission is searched as an empty query.
    activity.query = value ?: ""
    activity.performSearch()
    // Focus is cleared after each submission so the keyboard can close.
    activity.searchFunctions.getSearchActionView(menu).clearFocus()
  }
}
