/*
 * Supplies Koin with a UserRepository constructed from the Context in the given scope, using no
 * caller parameters.
 */
package fi.lanrovia.hbx.api.app.di

import android.content.Context
import fi.lanrovia.hbx.api.hal.repositories.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object UserRepositoryFactory : Function2<Scope, ParametersHolder, UserRepository> {
    override fun invoke(p1: Scope, p2: ParametersHolder): UserRepository {
        return UserRepository(p1.get<Context>())
    }
}
