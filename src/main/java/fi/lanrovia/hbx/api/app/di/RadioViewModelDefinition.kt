/*
 * Koin definition that builds a RadioViewModel from the Application resolved in the calling scope;
 * passed parameters are not read.
 */
package fi.lanrovia.hbx.api.app.di

import android.app.Application
import fi.lanrovia.hbx.api.client.models.RadioViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object RadioViewModelDefinition: (Scope, ParametersHolder) -> RadioViewModel {
    override fun invoke(scope: Scope, holder: ParametersHolder): RadioViewModel =
        RadioViewModel(scope.get(Application::class))
}
