/*
 * Collapses the held menu item's action view on every emitted query, ignoring the string.
 */
package fi.lanrovia.hbx.api.client.ui

import android.view.MenuItem
import kotlinx.coroutines.flow.FlowCollector

class QuerySubmitCollector(private val item: MenuItem): FlowCollector<String> {
    override suspend fun emit(value: String) {
        item.collapseActionView()
    }
}
