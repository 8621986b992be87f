/*
 * Creates a SettingsViewModel for Koin using the Application taken from the scope. The caller's
 * parameters play no part.
 */
package fi.lanrovia.hbx.api.app.di

import android.app.Application
import fi.lanrovia.hbx.api.client.models.SettingsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SettingsViewModelFactory : Function2<Scope, ParametersHolder, SettingsViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): SettingsViewModel {
        return SettingsViewModel(p1.get<Application>())
    }
}
