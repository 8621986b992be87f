/*
 * Koin definition that returns a fresh ProgramLoader and needs nothing from the scope or the
 * caller's parameters.
 */
package fi.lanrovia.hbx.api.app.di

import fi.lanrovia.hbx.api.hal.data.ProgramLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ProgramLoaderFactory : Function2<Scope, ParametersHolder, ProgramLoader> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ProgramLoader {
        return ProgramLoader()
    }
}
