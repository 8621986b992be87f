/*
 * A one-argument function that ignores its Throwable, which may be null, and clears the view
 * model's loadingJob.
 */
package app.login

import fi.lanrovia.hbx.api.hal.ui.EndlessScrollListenerVM
import kotlin.jvm.internal.Lambda

class EndlessScrollErrorClearer(val viewModel: EndlessScrollListenerVM) : Lambda<Unit>(1), Function1<Throwable?, Unit> {
    override fun invoke(p1: Throwable?) {
        viewModel.loadingJob = null
    }
}
