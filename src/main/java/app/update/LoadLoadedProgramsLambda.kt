/*
 * Wraps a suspend call that fetches programs matching the stored filter through the loader,
 * passing the LOADED cache state.
 */
package app.update

internal class LoadLoadedProgramsLambda(
    val loader: fi.lanrovia.hbx.api.hal.data.ProgramLoader,
    val filter: fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
) {

    suspend operator fun invoke() {
        loader.fetchPrograms(filter, fi.lanrovia.hbx.api.hal.data.EPGRepository.CacheState.LOADED)
    }
}
