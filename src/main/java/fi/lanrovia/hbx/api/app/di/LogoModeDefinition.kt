/*
 * Koin definition that builds a LogoMode by reading the integer resource radio_logo_mode through
 * the scope's Context and passing it to LogoMode.fromValue.
 */
package fi.lanrovia.hbx.api.app.di

import android.content.Context
import fi.lanrovia.hbx.api.app.config.LogoMode
import fi.lanrovia.naszawizja.R
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object LogoModeDefinition : (Scope, ParametersHolder) -> LogoMode {
  override fun invoke(scope: Scope, parameters: ParametersHolder): LogoMode {
    return with(scope.get<Context>()) {
      LogoMode.fromValue(resources.getInteger(R.integer.radio_logo_mode))
    }
  }

}
