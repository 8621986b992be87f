/*
 * Koin definition for OrderSelectorViewModel that takes no scope dependencies, only the
 * ChannelMode the caller must pass as a parameter.
 */
package fi.lanrovia.hbx.api.app.di

import fi.lanrovia.hbx.api.client.models.OrderSelectorViewModel
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object OrderSelectorViewModelDefinition: (Scope, ParametersHolder) -> OrderSelectorViewModel {
    override fun invoke(scope: Scope, holder: ParametersHolder): OrderSelectorViewModel =
        OrderSelectorViewModel(holder.get<ChannelMode>())
}
