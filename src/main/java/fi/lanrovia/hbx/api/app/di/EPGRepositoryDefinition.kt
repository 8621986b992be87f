/*
 * Koin definition that constructs an EPGRepository with no arguments, using neither the scope nor
 * any parameters.
 */
package fi.lanrovia.hbx.api.app.di

import fi.lanrovia.hbx.api.hal.data.EPGRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object EPGRepositoryDefinition : (Scope, ParametersHolder) -> EPGRepository {
    override fun invoke(scope: Scope, holder: ParametersHolder): EPGRepository  =
            EPGRepository()
}
