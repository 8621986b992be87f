/*
 * Returns a new RecordingOptionsViewModel for Koin. Its constructor takes no arguments, so neither
 * the scope nor the parameters are consulted.
 */
package fi.lanrovia.hbx.api.app.di

import fi.lanrovia.hbx.api.client.models.RecordingOptionsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object RecordingOptionsViewModelFactory : Function2<Scope, ParametersHolder, RecordingOptionsViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): RecordingOptionsViewModel {
        return RecordingOptionsViewModel()
    }
}
