/*
 * Koin definition that builds a CastDeviceRegisterDelegate from a Context, not an Application,
 * resolved in the scope; passed parameters are unused.
 */
package fi.lanrovia.hbx.api.app.di

import android.content.Context
import fi.lanrovia.hbx.api.cast.CastDeviceRegisterDelegate
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CastDeviceRegisterDelegateDefinition : (Scope, ParametersHolder) -> CastDeviceRegisterDelegate {
    override fun invoke(scope: Scope, holder: ParametersHolder): CastDeviceRegisterDelegate =
        CastDeviceRegisterDelegate(scope.get(Context::class))
}
