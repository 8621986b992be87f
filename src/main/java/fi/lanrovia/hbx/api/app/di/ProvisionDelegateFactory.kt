/*
 * Koin definition that constructs a ProvisionDelegateImpl from the scope's Context and ignores the
 * parameters holder.
 */
package fi.lanrovia.hbx.api.app.di

import android.content.Context
import fi.lanrovia.hbx.api.hal.ui.ProvisionDelegateImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ProvisionDelegateFactory : Function2<Scope, ParametersHolder, ProvisionDelegateImpl> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ProvisionDelegateImpl {
        return ProvisionDelegateImpl(p1.get<Context>())
    }
}
