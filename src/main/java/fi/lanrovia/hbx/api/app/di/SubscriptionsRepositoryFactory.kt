/*
 * Koin definition that returns a SubscriptionsRepository built from the scope's Context. The
 * parameters holder is accepted but not read.
 */
package fi.lanrovia.hbx.api.app.di

import android.content.Context
import fi.lanrovia.hbx.api.hal.repositories.SubscriptionsRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SubscriptionsRepositoryFactory : Function2<Scope, ParametersHolder, SubscriptionsRepository> {
    override fun invoke(p1: Scope, p2: ParametersHolder): SubscriptionsRepository {
        return SubscriptionsRepository(p1.get<Context>())
    }
}
