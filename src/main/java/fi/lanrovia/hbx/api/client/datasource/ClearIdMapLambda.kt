/*
 * Empties the adapter's id map, then asks it to redraw.
 */
package fi.lanrovia.hbx.api.client.datasource

class ClearIdMapLambda( private val adapter: ProgramArrayAdapter ) {
    suspend operator fun invoke() {
        adapter.idMap.clear()
        adapter.notifyDataSetChanged()
    }
}
