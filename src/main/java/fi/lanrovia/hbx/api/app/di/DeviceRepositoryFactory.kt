/*
 * Koin definition that builds a new DeviceRepository from the scope's Context on each invocation
 * and ignores any parameters.
 */
package fi.lanrovia.hbx.api.app.di

import android.content.Context
import fi.lanrovia.hbx.api.hal.repositories.DeviceRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DeviceRepositoryFactory : Function2<Scope, ParametersHolder, DeviceRepository> {
    override fun invoke(p1: Scope, p2: ParametersHolder): DeviceRepository {
        return DeviceRepository(p1.get<Context>())
    }
}
