/*
 * Resolves the server URL for Koin from the default shared preferences, using the
 * server_preference_key string resource as the key.
 */
package fi.lanrovia.hbx.api.app.di

import android.content.Context
import androidx.preference.PreferenceManager
import fi.lanrovia.naszawizja.R
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ServerUrlFactory : Function2<Scope, ParametersHolder, String?> {
    override fun invoke(p1: Scope, p2: ParametersHolder): String? {
        val context = p1.get<Context>()
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // If nothing is stored under that key, the service_url resource string is returned as the
        // default value.
        return defaultSharedPreferences.getString(context.getString(R.string.server_preference_key), context.getString(R.string.service_url))
    }
}
