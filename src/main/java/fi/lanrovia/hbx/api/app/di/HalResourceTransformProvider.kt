/*
 * Supplies Koin with a HalResourceTransformFactory built from the scope's Context. The caller's
 * parameters are not used, so the result depends only on that Context.
 */
package fi.lanrovia.hbx.api.app.di

import android.content.Context
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object HalResourceTransformProvider : Function2<Scope, ParametersHolder, HalResourceTransformFactory> {
    override fun invoke(p1: Scope, p2: ParametersHolder): HalResourceTransformFactory {
        return HalResourceTransformFactory(p1.get<Context>())
    }
}
