/*
 * Koin definition that creates an AutoCompleteViewModel, taking the Application from the resolving
 * scope and leaving the parameter holder unused.
 */
package fi.lanrovia.hbx.api.app.di

import android.app.Application
import fi.lanrovia.hbx.api.client.models.AutoCompleteViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object AutoCompleteViewModelDefinition: (Scope, ParametersHolder) -> AutoCompleteViewModel {
    override fun invoke(scope: Scope, holder: ParametersHolder): AutoCompleteViewModel =
        AutoCompleteViewModel(scope.get(Application::class))
}
