/*
 * Koin definition that returns a MediaAutoCompleteRepository built with the Context from the
 * resolving scope. The parameters holder only matches the definition signature.
 */
package fi.lanrovia.hbx.api.app.di

import android.content.Context
import fi.lanrovia.hbx.api.hal.repositories.MediaAutoCompleteRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MediaAutoCompleteRepositoryFactory : Function2<Scope, ParametersHolder, MediaAutoCompleteRepository> {
    override fun invoke(p1: Scope, p2: ParametersHolder): MediaAutoCompleteRepository {
        return MediaAutoCompleteRepository(p1.get<Context>())
    }
}
