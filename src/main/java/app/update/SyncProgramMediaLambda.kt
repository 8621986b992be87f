/*
 * For each id in turn, fetches a transformed HAL resource through HalAPI. The call uses a Context
 * resolved from the loader's Koin scope and the view model's checkOK callback. Program media that
 * is found is added to or updated in the EPG repository with PARTIAL cache state. A null result is
 * only logged as a deletion on the server.
 */
package app.update

import android.content.Context
import android.util.Log

import fi.lanrovia.hbx.api.hal.data.EPGRepository
import fi.lanrovia.hbx.api.hal.data.ProgramLoader
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.tasks.HalAPI

import org.koin.core.component.get

internal class SyncProgramMediaLambda(
    val ids: List<String>,
    val loader: ProgramLoader
) {

    suspend operator fun invoke() {
        for (id in ids) {
            // Makes one request per id with a single-element array, so the fetches run one after
            // another inside this suspend call.
            val programMedia: ProgramMedia? = HalAPI.getTransformedHal(
                loader.get<Context>(),
                arrayOf(id),
                loader.appViewModel::checkOK,
            )
            if (programMedia != null) {
                loader.epgRepository.addOrUpdatePrograms(
                    programMedia,
                    EPGRepository.CacheState.PARTIAL
                )
            } else {
                // Nothing is removed from the repository here; the missing id is only logged.
                Log.d(ProgramLoader.TAG, "Resource deleted on server: ${id}")
            }
        }
    }
}
