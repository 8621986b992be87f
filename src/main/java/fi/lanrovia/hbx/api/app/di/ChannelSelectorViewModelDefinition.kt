/*
 * Koin definition for ChannelSelectorViewModel that combines the scope's Application with a
 * ChannelMode the caller must supply as an injection parameter when requesting it.
 */
package fi.lanrovia.hbx.api.app.di

import android.app.Application
import fi.lanrovia.hbx.api.client.models.ChannelSelectorViewModel
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ChannelSelectorViewModelDefinition: (Scope, ParametersHolder) -> ChannelSelectorViewModel {
    /**
     * The ChannelMode comes from the caller's parameters, not the scope, so each request can
     * choose its own mode.
     */
    override fun invoke(scope: Scope, holder: ParametersHolder): ChannelSelectorViewModel =
        ChannelSelectorViewModel(scope.get(Application::class), holder.get<ChannelMode>())
}
