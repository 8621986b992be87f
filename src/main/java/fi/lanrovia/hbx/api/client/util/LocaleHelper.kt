/*
 * Holds the app's current Locale, initially the system's first locale, and keeps the JVM default
 * locale in line with it. Setting a different value updates Locale.getDefault and calls each
 * registered observer synchronously on the setter's thread. Observers are held only weakly, so one
 * that is no longer referenced elsewhere drops out without a call to removeCurrentLocaleObserver.
 * createLocalizedContext applies the current locale to a Context: on API levels above N it returns
 * a new configuration context, and on older ones it updates the given context's resources in
 * place.
 */
package fi.lanrovia.hbx.api.client.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.util.Log
import java.util.Locale
import java.util.WeakHashMap

/**
 * Helper that keeps track of current locale.
 */
object LocaleHelper {

    val TAG: String = LocaleHelper::class.java.simpleName

    /**
     * Only the keys matter; adding the same observer twice keeps one entry.
     */
    private val currentLocaleObservers: WeakHashMap<CurrentLocaleObserver, Boolean> = WeakHashMap()

    /**
     * Setting an equal locale does nothing and notifies no one.
     */
    var currentLocale: Locale = getSystemLocale()
        set(value) {
            if (currentLocale == value) {
                return
            }

            Log.i(TAG, "Changing locale from ${currentLocale} to $value")
            field = value
            Locale.setDefault(value)

            for (it in currentLocaleObservers.keys) {
                it.onCurrentLocaleChanged(value)
            }
        }

    /**
     * The configuration obtained from resources is changed in place on both branches. If
     * createConfigurationContext throws a NullPointerException, the context passed in is returned
     * unchanged.
     */
    fun createLocalizedContext(context: Context): Context {
        var localizedContext = context
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val configuration: Configuration = localizedContext.resources.configuration
            configuration.setLocale(currentLocale)
            try {
                localizedContext = localizedContext.createConfigurationContext(configuration)
            } catch (e: NullPointerException) {
                Log.w(TAG, e.message.toString(), e)
            }
        } else {
            val resources: Resources = localizedContext.resources
            val configuration: Configuration = resources.configuration
            configuration.locale = currentLocale
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return localizedContext
    }

    /**
     * On API levels above N this is the first entry of the system locale list.
     */
    fun getSystemLocale(): Locale {
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales.get(0);
        } else {
            @Suppress("DEPRECATION")
            Resources.getSystem().configuration.locale;
        }
    }

    interface CurrentLocaleObserver {
        fun onCurrentLocaleChanged(currentLocale: Locale)
    }

    fun addCurrentLocaleObserver(observer: CurrentLocaleObserver) {
        currentLocaleObservers.put(observer, true)
    }

    fun removeCurrentLocaleObserver(observer: CurrentLocaleObserver) {
        currentLocaleObservers.remove(observer)
    }
}
