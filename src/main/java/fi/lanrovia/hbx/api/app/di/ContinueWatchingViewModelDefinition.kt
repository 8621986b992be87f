/*
 * Koin definition that creates a ContinueWatchingViewModel from the Application resolved in the
 * calling scope, with no use of passed parameters.
 */
package fi.lanrovia.hbx.api.app.di

import android.app.Application
import fi.lanrovia.hbx.api.client.models.ContinueWatchingViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ContinueWatchingViewModelDefinition: (Scope, ParametersHolder) -> ContinueWatchingViewModel {
    override fun invoke(scope: Scope, holder: ParametersHolder): ContinueWatchingViewModel =
        ContinueWatchingViewModel(scope.get(Application::class))
}
