/*
 * Matches FetchLoadedPrograms line for line: load passes the held filter and the LOADED cache
 * state to the loader's suspending fetchPrograms.
 */
package app.update

import fi.lanrovia.hbx.api.hal.data.EPGRepository
import fi.lanrovia.hbx.api.hal.data.ProgramLoader
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter

internal class FetchLoadedProgramsThird(
    private val loader: ProgramLoader,
    private val filter: MediaQueryFilter
) {

    suspend fun load() {

        loader.fetchPrograms(filter, EPGRepository.CacheState.LOADED)
    }

}
