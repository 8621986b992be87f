package app.update

import fi.lanrovia.hbx.api.hal.data.ProgramLoader
import kotlinx.coroutines.Job

internal class JobRemovalHandler(
    private val loader: ProgramLoader,
    private val job: Job
) : (Throwable?) -> Unit {

    // Drops the completed job from the loader's active jobs
    override fun invoke(e: Throwable?) {
        // The cause e is ignored, so the job is removed whether or not e is null.
        loader.aJobs.remove(job)
    }
}
