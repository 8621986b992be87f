/*
 * Registers ProgramRepositoryFactory as a scoped definition, so each Koin scope built with this
 * block holds one ProgramRepository.
 */
package fi.lanrovia.hbx.api.app.di

import fi.lanrovia.hbx.api.hal.datastructures.ProgramRepository
import org.koin.dsl.ScopeDSL

object ProgramRepositoryScopeDefinition : Function1<ScopeDSL, Unit> {

    override fun invoke(p1: ScopeDSL) = p1.run {
        scoped<ProgramRepository>(definition = ProgramRepositoryFactory)
        Unit
    }
}
