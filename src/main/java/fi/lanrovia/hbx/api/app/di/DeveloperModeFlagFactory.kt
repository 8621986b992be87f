/*
 * Reads the developer mode flag for Koin from the app's default shared preferences under the key
 * DEVELOPER_VALUE.
 */
package fi.lanrovia.hbx.api.app.di

import android.content.Context
import androidx.preference.PreferenceManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for developer mode flag.
 */
object DeveloperModeFlagFactory : Function2<Scope, ParametersHolder, Boolean> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Boolean {
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(p1.get<Context>())
        // A missing key yields false, so developer mode stays off until something stores true
        // there.
        return defaultSharedPreferences.getBoolean("DEVELOPER_VALUE", false)
    }
}
