/*
 * Builds a MenuRepository for Koin from the Context found in the given scope, without reading any
 * caller parameters.
 */
package fi.lanrovia.hbx.api.app.di

import android.content.Context
import fi.lanrovia.hbx.api.hal.repositories.MenuRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MenuRepositoryFactory : Function2<Scope, ParametersHolder, MenuRepository> {
    override fun invoke(p1: Scope, p2: ParametersHolder): MenuRepository {
        return MenuRepository(p1.get<Context>())
    }
}
