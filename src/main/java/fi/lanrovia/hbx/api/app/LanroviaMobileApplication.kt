/*
 * Sets up process-wide state when the app starts: the night mode default, time zone
 * initialization, Koin, the HTTP cache, the HAL reader and the security provider, then loads the
 * stored UI language on a background coroutine. The same object receives activity lifecycle
 * callbacks and exposes the started activity as a StateFlow. It also observes locale changes,
 * clearing EPG data and reloading strings. restartKoin repeats the Koin, cache and HAL steps of
 * onCreate. The companion keeps the chosen playback device link in a StateFlow shared across the
 * process, along with preference key names.
 */
package fi.lanrovia.hbx.api.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.http.HttpResponseCache
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager
import androidx.startup.AppInitializer

import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.theoryinpractise.halbuilder.api.Link

import fi.lanrovia.hbx.api.app.di.debugModule
import fi.lanrovia.hbx.api.app.initializers.DateTimeZoneInitializer
import fi.lanrovia.hbx.api.client.util.AndroidTvUtil
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.LocaleHelper
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.naszawizja.R

import config.KoinAppConfig

import java.util.Locale

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module

class LanroviaMobileApplication : MultiDexApplication(),
    LocaleHelper.CurrentLocaleObserver,
    Application.ActivityLifecycleCallbacks {

    /**
     * Holds the activity most recently started, and is set back to null when that activity stops.
     */
    val currentActivityState: MutableStateFlow<Activity?> = MutableStateFlow(null)
    /**
     * Read-only view of currentActivityState for collectors; writes go only through the mutable
     * flow.
     */
    val currentActivityFlow: StateFlow<Activity?> = currentActivityState.asStateFlow()

    override fun onCreate() {
        super.onCreate()

        // The resource value selects MODE_NIGHT_YES when true and MODE_NIGHT_NO otherwise, as the
        // default for AppCompat activities.
        val isNightMode: Boolean = resources.getBoolean(R.bool.default_night_mode)

        val initializer = AppInitializer.getInstance(this)
        // AppInitializer runs DateTimeZoneInitializer and its dependencies at most once and caches
        // the result, so this eager call has it ready before Koin and the rest of onCreate run.
        initializer.initializeComponent(DateTimeZoneInitializer::class.java)

        AppCompatDelegate.setDefaultNightMode(if (isNightMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)

        // Koin must be running before anything below resolves dependencies; restartKoin stops Koin
        // and repeats this same call.
        startKoin(KoinAppConfig(this))

        var applicationContext: Context = applicationContext
        HttpClientHelper.initHttpCache(applicationContext)

        HalReader.initHal("HBX-TOKEN")

        // update the security provider through Google Play services and show a notification when the services need repair
        try {
            ProviderInstaller.installIfNeeded(this)
        } catch (e: GooglePlayServicesRepairableException) {
            GoogleApiAvailability.getInstance()
                .showErrorNotification(this, e.connectionStatusCode)
        } catch (e: GooglePlayServicesNotAvailableException) {
            Log.w(TAG, "Google play services not available.", e)
        }

        // Runs on a background dispatcher, so onCreate returns before the stored language and its
        // strings are applied.
        GlobalScope.launch {
            val preferences = PreferenceManager.getDefaultSharedPreferences(this@LanroviaMobileApplication)

            // Falls back to the device language when nothing is stored, e.g. a device set to
            // Finnish gives "fi"; if getString still yields null, the coroutine ends without
            // setting a locale or registering the observer.
            val currentLanguage: String =
                preferences.getString(
                    SETTINGS_LANGUAGE_VALUE,
                    Locale.getDefault().language
                )
                    ?: return@launch

            // Built from the language code alone, so a stored "pt" gives a Locale with no country.
            val locale = Locale(currentLanguage)
            LocaleHelper.apply {
                this.currentLocale = locale
            }

            StringService.Companion.loadFromPreference(baseContext, locale.language)
            // Registered only after the initial strings are loaded, so onCurrentLocaleChanged
            // handles locale changes from this point on; onTerminate removes it.
            LocaleHelper.addCurrentLocaleObserver(this@LanroviaMobileApplication)
        }

        // This registration is what drives onActivityStarted and onActivityStopped, which keep
        // currentActivityState up to date.
        registerActivityLifecycleCallbacks(this)
    }

    override fun onTerminate() {
        // With no installed cache, each count appends as null, giving "Request count: null Hit
        // count: null Network count: null".
        val installed: HttpResponseCache? = HttpResponseCache.getInstalled()
        StringBuilder().let { strBuilder ->
            strBuilder.append("Request count: ")
                .append(installed?.requestCount)
                .append(" Hit count: ")
                .append(installed?.hitCount)
                .append(" Network count: ")
                .append(installed?.networkCount)
        }.let {
            Log.i(TAG, it.toString())
        }

        HttpClientHelper.flushCache()

        LocaleHelper.removeCurrentLocaleObserver(this)
        super.onTerminate()
    }

    // Koin module with the playback starter for TV or mobile devices
    internal fun getDeviceSpecificModule(): Module =
        if (AndroidTvUtil.isTVDevice(this)) tvModule else mobileModule

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    /**
     * The last started activity wins: when activity A launches B, B is started before A is
     * stopped, so the flow then holds B.
     */
    override fun onActivityStarted(activity: Activity) {
        currentActivityState.value = activity
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // Clears the value only if it still holds this activity; in the A-to-B example, A stopping
        // leaves B in place, while leaving the app stops B and sets null.
        currentActivityState.compareAndSet(activity, null)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    /**
     * Called by LocaleHelper on this registered observer: cancels EPG tasks, then clears all EPG
     * data, then reloads strings for the new language code.
     */
    override fun onCurrentLocaleChanged(currentLocale: Locale) {
        EPGService.Companion.let {
            it.runCancelAllTasks(this)
            it.runClearAllData(this)
        }

        StringService.Companion.loadFromPreference(this, currentLocale.language)
    }

    /**
     * Unloading and then loading again replaces debugModule's definitions in the running Koin
     * context, so its instances are created afresh on the next lookup.
     */
    fun reloadDebugModule() {
        GlobalContext.unloadKoinModules(debugModule)
        loadKoinModules(debugModule)
    }

    /**
     * Tears down the whole Koin context and starts a new one, then reinitializes the HTTP cache
     * and HAL reader as onCreate does; night mode, the security provider and the locale steps are
     * not repeated.
     */
    fun restartKoin() {
        stopKoin()
        startKoin(KoinAppConfig(this))

        var applicationContext: Context = applicationContext
        HttpClientHelper.initHttpCache(applicationContext)

        HalReader.initHal("HBX-TOKEN")
    }

    companion object {
        val TAG: String = LanroviaMobileApplication::class.java.simpleName

        const val DEVELOPER_KEY: String = "DEVELOPER_VALUE"

        /**
         * Keys for settings kept in shared preferences; onCreate reads the UI language under
         * SETTINGS_LANGUAGE_VALUE.
         */
        const val SETTINGS_LANGUAGE_VALUE: String = "clientUiLanguage"
        const val SETTINGS_SUBTITLES_ENABLED_SELECTION: String = "subtitlesEnabled"
        const val SETTINGS_PRIMARY_SUBTITLE_SELECTION: String = "subtitlesPrimary"
        const val SETTINGS_SECONDARY_SUBTITLE_SELECTION: String = "subtitlesSecondary"
        const val SETTINGS_PRIMARY_AUDIO_SELECTION: String = "audioPrimary"
        const val SETTINGS_SECONDARY_AUDIO_SELECTION: String = "audioSecondary"
        const val SETTINGS_MAX_AGE_RATING_SELECTION: String = "ageRating"

        /**
         * Process-wide selected playback device, starting at null; setPlaybackDeviceLink writes
         * it, and collectors of selectedPlaybackDeviceFlow receive each distinct new value.
         */
        private val playbackDeviceLinkState: MutableStateFlow<Link?> = MutableStateFlow(null)
        private val playbackDeviceLinkFlow: StateFlow<Link?> = playbackDeviceLinkState.asStateFlow()
        val selectedPlaybackDevice: Link?
            get() = playbackDeviceLinkState.value
        val selectedPlaybackDeviceFlow: StateFlow<Link?>
            get() = playbackDeviceLinkFlow
        /**
         * True when no device is chosen, when the link has no href, or when the href ends in
         * "DEFAULT_ROUTE"; an href ending in any other text gives false.
         */
        val isDefaultRouteSelected: Boolean
            get() = selectedPlaybackDevice?.href?.endsWith("DEFAULT_ROUTE") ?: true

        fun setPlaybackDeviceLink(deviceLink: Link?) {
            playbackDeviceLinkState.value = deviceLink
        }
    }

}
