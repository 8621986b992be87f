/*
 * Koin definition that builds the media player's SessionViewModel from the Application resolved in
 * the calling scope, ignoring passed parameters.
 */
package fi.lanrovia.hbx.api.app.di

import android.app.Application
import fi.lanrovia.hbx.api.mediaplayer.SessionViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SessionViewModelDefinition : (Scope, ParametersHolder) -> SessionViewModel {
    override fun invoke(scope: Scope, holder: ParametersHolder): SessionViewModel =
        SessionViewModel(scope.get(Application::class))
}
