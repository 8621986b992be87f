/*
 * Koin definition that builds an AppViewModel from the Application resolved in the calling scope;
 * any passed parameters are ignored.
 */
package fi.lanrovia.hbx.api.app.di

import android.app.Application
import fi.lanrovia.hbx.api.app.AppViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object AppViewModelDefinition : (Scope, ParametersHolder) -> AppViewModel {
    override fun invoke(scope: Scope, holder: ParametersHolder): AppViewModel =
        AppViewModel(scope.get(Application::class))
}
