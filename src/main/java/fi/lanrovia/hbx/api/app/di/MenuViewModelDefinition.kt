/*
 * Koin definition that builds a MenuViewModel from the Application resolved in the calling scope;
 * the parameter holder is not read.
 */
package fi.lanrovia.hbx.api.app.di

import android.app.Application
import fi.lanrovia.hbx.api.client.models.MenuViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MenuViewModelDefinition: (Scope, ParametersHolder) -> MenuViewModel {
    override fun invoke(scope: Scope, holder: ParametersHolder): MenuViewModel =
        MenuViewModel(scope.get(Application::class))
}
