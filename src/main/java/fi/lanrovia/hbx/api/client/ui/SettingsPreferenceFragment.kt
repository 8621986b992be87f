/*
 * Builds a settings screen from an XML preference resource and fills it from an activity-scoped
 * view model. onCreateView registers a shared-preferences listener, shows static info values and
 * starts collecting the available UI languages. onStart launches one collector per view-model flow
 * and keeps each job in startedJobs; onStop unregisters the listener and cancels those jobs.
 * applyValues maps a key-to-value map onto whichever preference type has that key, and
 * setupListPreference replaces a list preference's choices. ListPreferenceFlow and
 * StringPreferenceFlow narrow untyped property flows to strings before they reach those methods.
 */
package fi.lanrovia.hbx.api.client.ui

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.lifecycleScope
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import app.listeners.SettingsPreferenceChangeListener
import fi.lanrovia.hbx.api.app.APIState
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.models.SettingsViewModel
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.datastructures.asMapOfType
import io.jsonwebtoken.lang.Strings
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SettingsPreferenceFragment : PreferenceFragmentCompat() {
    /**
     * Koin's sharedViewModel resolves the instance scoped to the host activity, so other fragments
     * of that activity see the same state.
     */
    val viewModel: SettingsViewModel by sharedViewModel()
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; the same
     * instance must also be passed to unregister.
     */
    private var preferenceListener: SettingsPreferenceChangeListener? = null
    /**
     * Filled in onStart and emptied in onStop, so each start launches a fresh set of collectors
     * instead of stacking duplicates.
     */
    private val startedJobs = mutableListOf<Job>()

    companion object {
        const val TAG_DIALOG_LOCK_CODE = "lock_code_dialog"
        const val logTag = "SettingsPreferenceFragment"
    }

    /**
     * Does nothing if no ListPreference has this key. Map keys become the stored values and map
     * values the shown labels. For example, {"en" to "English", "fi" to "Suomi"} with value "fi"
     * gives a visible, enabled list with "fi" selected. One entry leaves the list visible but
     * disabled, and an empty map hides it.
     */
    fun setupListPreference(entries: Map<String, String>, key: String, value: String) {
        val preference: ListPreference? = findPreference(key)
        preference?.let {
            it.setDefaultValue(value)
            it.isEnabled = entries.size > 1
            it.value = value
            it.entries = entries.values.toTypedArray()
            it.entryValues = entries.keys.toTypedArray()
            it.isVisible = entries.isNotEmpty()
        }
    }

    /**
     * Each key is looked up on the screen. Only branches that return true make the preference
     * visible. Check boxes and switches get their state but keep their visibility unchanged.
     */
    private fun applyValues(values: Map<String, Any?>) {
        for (key in values.keys) {
            Log.i(logTag, key)
            val value: Any? = values[key]
            val pref: Preference? = findPreference(key)
            val handled: Boolean = when (pref) {
                is ListPreference -> {
                    // A list preference expects a String or null here.
                    pref.value = value as String?
                    true
                }
                is CheckBoxPreference -> {
                    // Values that are not Boolean leave the check box as it is.
                    if (value is Boolean) {
                        pref.isChecked = value
                    }
                    false
                }
                is SwitchPreference -> {
                    if (value is Boolean) {
                        pref.isChecked = value
                    }
                    false
                }
                // No preference with this key: only list values can add anything to the screen.
                null -> {
                    when (value) {
                        is List<*> -> {
                            // A list that starts with a String counts as handled, but with no
                            // preference there is nothing to show.
                            if (value.isNotEmpty() && value[0] is String)
                                true
                            else {
                                // Empty lists, or lists of other elements, get a disabled
                                // placeholder titled by the key, with the android settings text as
                                // its summary.
                                val androidSettings: String = requireActivity().getString(R.string.android_action_settings)
                                val newPref = Preference(ContextThemeWrapper(requireContext(), R.style.Theme_App))
                                newPref.key = key
                                newPref.title = key
                                newPref.summary = androidSettings
                                newPref.isEnabled = false
                                preferenceScreen.addPreference(newPref)
                                false
                            }
                        }
                        else -> false
                    }
                }
                else -> {
                    // Any other preference type shows the value as its summary, so this value must
                    // be a String or null.
                    pref.summary = value as String?
                    true
                }
            }
            if (handled) {
                pref?.isVisible = true
            }
        }
    }

    /**
     * Turns each upstream value into a list of strings. A list keeps only its String elements, so
     * listOf("en", 3, "fi") becomes ["en", "fi"]. Anything else becomes an empty list.
     */
    class ListPreferenceFlow(private val flow: Flow<*>) : Flow<List<String>> {
        override suspend fun collect(collector: FlowCollector<List<String>>) {
            flow.collect(ListFilterCollector(collector))
        }

        class ListFilterCollector<T>(private val collector: FlowCollector<List<String>>) :
            FlowCollector<T> {
            override suspend fun emit(value: T) {
                val emptyList = listOf<String>()
                when (value) {
                    // check if all entries of the list are strings
                    is List<*> -> {
                        collector.emit(
                            if (value.all { it is String }) {
                                // All elements were checked as Strings, so the cast cannot fail.
                                value as List<String>
                            } else {
                                (value as List<*>).filterIsInstance(String::class.java)
                            }
                        )
                    }
                    else -> collector.emit(emptyList)
                }
            }
        }
    }

    /**
     * Passes on String values and drops all others, including null, without emitting anything for
     * them.
     */
    class StringPreferenceFlow(private val flow: Flow<*>) : Flow<String> {
        override suspend fun collect(collector: FlowCollector<String>) {
            flow.collect(StringFilterCollector(collector))
        }

        class StringFilterCollector<T>(
            private val collector: FlowCollector<String>
        ) : FlowCollector<T> {
            override suspend fun emit(value: T) {
                if (value is String) collector.emit(value)
            }
        }
    }

    /**
     * Static info last applied in onCreateView.
     */
    private var infoValues: Map<String, Any> = mapOf()

    /**
     * Latest property map received from propertiesStateFlow in onStart.
     */
    private var propertyValues: Map<String, Any?> = mapOf()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_preference, rootKey)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The superclass call must come first; it creates the preference screen that
        // findPreference in applyValues relies on.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        val ctx = requireActivity()
        val preferences = PreferenceManager.getDefaultSharedPreferences(ctx)
        val newListener: SettingsPreferenceChangeListener =
            SettingsPreferenceChangeListener(
                this,
                PreferenceManager.getDefaultSharedPreferences(ctx),
                requireActivity()
            )
        // Registered here and again in onStart; onStop and onDestroyView both unregister the same
        // instance.
        preferenceListener =
            newListener.apply {
                PreferenceManager.getDefaultSharedPreferences(requireActivity())
                    .registerOnSharedPreferenceChangeListener(this)
            }
        Log.i(logTag, "onCreateView: ${preferences}")
        // The server URL is added to the info values only when this developer flag is set.
        val isDevelopment = preferences.getBoolean("DEVELOPER_VALUE", false)
        val newInfoValues = mutableMapOf<String, String>()
        val versionValue = "23.01-release-build2023061407"
        newInfoValues["app_version"] = versionValue
        if (isDevelopment) {
            newInfoValues["server"] = HttpClientHelper.getServiceUrl(ctx)
        }

        // defensive copy
        infoValues = newInfoValues.toMap()
        // A key with no matching preference and a String value falls into the null branch and is
        // ignored.
        applyValues(infoValues)

        lifecycleScope.launchWhenCreated {
            // mapNotNull skips property maps that lack availableLanguages, so no empty list is
            // produced for them.
            val languages = ListPreferenceFlow(viewModel.allPropertiesFlow.mapNotNull { it["availableLanguages"] })
            languages.collect{ languageslistTags ->

                // clientUiLanguage
                viewModel.defaultLanguageValue?.let { value ->
                    // available languages
                    val languagesMap = languageslistTags.mapNotNull { tag ->
                        try {
                            // Each tag is named in its own language, for example "de" becomes
                            // "Deutsch". A tag that throws NullPointerException is dropped from
                            // the map.
                            val locale: Locale = Locale(tag)
                            val capitalized: String = Strings.capitalize(locale.getDisplayLanguage(locale))
                            Pair(tag, capitalized)
                        } catch (e: NullPointerException) {
                            Log.e(logTag, "Trying to find local threw a NullPointerException $e")
                            null
                        }
                    }.toMap()
                    setupListPreference(
                        entries = languagesMap,
                        key = "clientUiLanguage",
                        value = value
                    )
                }
            }
        }

        return view
    }

    override fun onStart() {
        super.onStart()

        // launchWhenStarted suspends these collectors while the fragment is below STARTED; onStop
        // also cancels them.
        startedJobs += lifecycleScope.launchWhenStarted {
            viewModel.propertiesStateFlow.collect { map ->
                propertyValues = map.asMapOfType<String, Any>()
                applyValues(propertyValues)
            }
        }

        startedJobs += lifecycleScope.launchWhenStarted {
            viewModel.deviceSubtitlesEnabledFlow.collect { subtitlesEnabled ->
                subtitlesEnabled?.also {
                    // subtitlesEnabled is a Boolean, so applyValues does not make it visible;
                    // showing the playback header does that here.
                    applyValues(mapOf("subtitlesEnabled" to subtitlesEnabled))
                    // Null values are skipped, so the header stays hidden until the device reports
                    // a value.
                    findPreference<PreferenceCategory>("playback_header")?.isVisible = true
                }
            }
        }

        startedJobs += lifecycleScope.launchWhenStarted {
            viewModel.apiStateFlow.collect { state ->
                when (state) {
                    is APIState.Error.Message -> {
                        // Only error-message states show a toast, centred on screen; every other
                        // state is ignored.
                        val toast = Toast.makeText(requireContext(), state.message, Toast.LENGTH_SHORT).apply {
                            setGravity(Gravity.CENTER, 0, 0)
                        }
                        toast.show()
                    }
                    else -> {}
                }
            }
        }


        // Each key gets its own collector; audio keys read audio options and subtitle keys read
        // subtitle options.
        for (key in listOf("audioPrimary", "audioSecondary")) {
            setupLocaleOptionListByKey(key, viewModel::audioOptions)
        }

        for (key in listOf("subtitlesPrimary", "subtitlesSecondary")) {
            setupLocaleOptionListByKey(key, viewModel::subtitleOptions)
        }
        startedJobs += lifecycleScope.launchWhenStarted {
            // The age rating list follows the device's parental control, as AgeRatingCancelListener restores it.
            viewModel.parentalControlStateFlow.collect { pc ->
                pc?.let { setupListPreference(viewModel.ageRatingOptions, "ageRating", it.maxAgeRating) }
            }
        }
        // Registered again here because onStop unregisters; without it, a fragment that stops and
        // restarts would stop hearing changes.
        PreferenceManager.getDefaultSharedPreferences(requireContext())
            .registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    /**
     * optionsProvider is called on each emission, so the current options are read at that moment.
     * distinctUntilChanged skips a repeat of the same value. Nothing changes unless the server
     * supports preferred languages.
     */
    private fun setupLocaleOptionListByKey(key: String, optionsProvider: () -> Map<String, String>) {
        startedJobs += lifecycleScope.launchWhenStarted {
            StringPreferenceFlow(viewModel.allPropertiesFlow.map { it[key] })
                .distinctUntilChanged()
                .collect { preferencesValue ->
                    if (viewModel.serverSupportsPreferredLanguages) {
                        setupListPreference(
                            optionsProvider(),
                            key,
                            value = preferencesValue,
                        )
                    }
                }
        }
    }

    override fun onDestroyView() {
        // Pairs with the registration in onCreateView: a view never started (a restored fragment
        // that onCreate's replace removes) must not keep hearing changes once detached.
        PreferenceManager.getDefaultSharedPreferences(requireContext())
            .unregisterOnSharedPreferenceChangeListener(preferenceListener)
        super.onDestroyView()
    }

    override fun onStop() {
        // The listener is unregistered before the jobs are cancelled. Clearing the list keeps it
        // from growing across start and stop cycles.
        PreferenceManager.getDefaultSharedPreferences(requireContext())
            .unregisterOnSharedPreferenceChangeListener(preferenceListener)
        startedJobs.forEach { it.cancel() }
        startedJobs.clear()
        super.onStop()
    }
}
