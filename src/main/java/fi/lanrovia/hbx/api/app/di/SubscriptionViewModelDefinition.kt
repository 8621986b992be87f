/*
 * Koin definition that creates a SubscriptionViewModel from the Application resolved in the
 * calling scope; the parameter holder is left unused.
 */
package fi.lanrovia.hbx.api.app.di

import android.app.Application
import fi.lanrovia.hbx.api.client.models.SubscriptionViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SubscriptionViewModelDefinition : (Scope, ParametersHolder) -> SubscriptionViewModel {
    override fun invoke(scope: Scope, holder: ParametersHolder): SubscriptionViewModel =
        SubscriptionViewModel(scope.get(Application::class))
}
