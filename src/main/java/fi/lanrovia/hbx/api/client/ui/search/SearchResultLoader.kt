package fi.lanrovia.hbx.api.client.ui.search

import kotlinx.coroutines.flow.StateFlow

/**
 * Exposes the total hit count of a search result.
 */
interface SearchResultLoader {
  /**
   * A StateFlow always holds a count, so a new collector gets the latest value at once.
   */
  val totalHitCountFlow: StateFlow<Int>
}
