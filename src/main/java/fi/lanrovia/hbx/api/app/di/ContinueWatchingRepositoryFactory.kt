/*
 * Koin definition that creates a ContinueWatchingRepository from the Context resolved in the
 * calling scope and ignores the caller's parameters.
 */
package fi.lanrovia.hbx.api.app.di

import android.content.Context
import fi.lanrovia.hbx.api.hal.repositories.ContinueWatchingRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ContinueWatchingRepositoryFactory : Function2<Scope, ParametersHolder, ContinueWatchingRepository> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ContinueWatchingRepository {
        return ContinueWatchingRepository(p1.get<Context>())
    }
}
