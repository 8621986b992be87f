/*
 * Creates a new ProgramRepository for Koin with no dependencies. How long the instance lives is
 * set where this definition is registered.
 */
package fi.lanrovia.hbx.api.app.di

import fi.lanrovia.hbx.api.hal.datastructures.ProgramRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ProgramRepositoryFactory : Function2<Scope, ParametersHolder, ProgramRepository> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ProgramRepository {
        return ProgramRepository()
    }
}
