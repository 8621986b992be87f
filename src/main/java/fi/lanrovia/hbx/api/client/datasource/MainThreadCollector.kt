/*
 * Clears the given adapter's cached item ids on the main dispatcher for every emitted channel
 * update, ignoring the emitted value itself.
 */
package fi.lanrovia.hbx.api.client.datasource

import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

class MainThreadCollector(
    private val adapter: ProgramArrayAdapter
) : FlowCollector<ChannelMedia> {

    override suspend fun emit(value: ChannelMedia) = emitOnMainThread()

    private suspend fun emitOnMainThread() {
        ProgramArrayAdapter.TAG
        System.currentTimeMillis()
        // The clear runs on Main because RecyclerView reads idMap through getItemId on that
        // thread.
        withContext(Dispatchers.Main) {
            adapter.idMap.clear()
        }
        System.currentTimeMillis()
        ProgramArrayAdapter.TAG
    }
}
