/*
 * Koin definition that builds a RecordingsRepository from the Context in the scope, ignoring any
 * parameters given at injection time.
 */
package fi.lanrovia.hbx.api.app.di

import android.content.Context
import fi.lanrovia.hbx.api.hal.repositories.RecordingsRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object RecordingsRepositoryDefinition :
  (Scope, ParametersHolder) -> RecordingsRepository {

  override fun invoke(scope: Scope, parameters: ParametersHolder): RecordingsRepository {
    return RecordingsRepository(scope.get(Context::class))
  }

}
