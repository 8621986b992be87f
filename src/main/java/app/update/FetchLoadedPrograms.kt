/*
 * Wraps a single suspending call that asks the loader to fetch programs for the held filter in the
 * LOADED cache state.
 */
package app.update

import fi.lanrovia.hbx.api.hal.data.EPGRepository
import fi.lanrovia.hbx.api.hal.data.ProgramLoader
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter

internal class FetchLoadedPrograms(
    private val loader: ProgramLoader,
    private val filter: MediaQueryFilter
) {

    suspend fun load() {

        loader.fetchPrograms(filter, EPGRepository.CacheState.LOADED)
    }

}
