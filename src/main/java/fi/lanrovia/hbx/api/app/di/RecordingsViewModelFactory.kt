/*
 * Builds a RecordingsViewModel for Koin from the Application resolved in the scope, so that scope
 * must be able to supply an Application.
 */
package fi.lanrovia.hbx.api.app.di

import android.app.Application
import fi.lanrovia.hbx.api.client.models.RecordingsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object RecordingsViewModelFactory : Function2<Scope, ParametersHolder, RecordingsViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): RecordingsViewModel {
        return RecordingsViewModel(p1.get<Application>())
    }
}
