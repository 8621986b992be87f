/*
 * Koin definition for DateSelectorViewModel that needs nothing from the scope, only the
 * ChannelMode the caller passes as a parameter.
 */
package fi.lanrovia.hbx.api.app.di

import fi.lanrovia.hbx.api.client.models.DateSelectorViewModel
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DateSelectorViewModelDefinition: (Scope, ParametersHolder) -> DateSelectorViewModel {
    override fun invoke(scope: Scope, holder: ParametersHolder): DateSelectorViewModel =
        DateSelectorViewModel(holder.get<ChannelMode>())
}
