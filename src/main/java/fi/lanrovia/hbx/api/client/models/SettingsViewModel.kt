/*
 * Exposes user and device settings to the settings screen and forwards changes to the device
 * repository. Reads go through allPropertiesFlow, which interleaves the user property map with a
 * flattened view of the device's preferredLanguages. The typed key accessors then pick single
 * values or lists out of that flow. Most writes launch in viewModelScope, and only the age-rating
 * write reports its result on apiStateFlow. Both repositories are resolved at construction,
 * because the property initializers below read them.
 */
package fi.lanrovia.hbx.api.client.models

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import fi.lanrovia.hbx.api.app.APIState
import fi.lanrovia.hbx.api.hal.datastructures.ParentalControl
import fi.lanrovia.hbx.api.hal.repositories.DeviceRepository
import fi.lanrovia.hbx.api.hal.repositories.UserRepository
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SettingsViewModel(context: Application) : AndroidViewModel(context), KoinComponent {

    companion object {

        val TAG: String = SettingsViewModel::class.java.simpleName

        // Suffixes appended to a language key for its first and second preference
        val preferenceSuffixes: List<String> = listOf("Primary", "Secondary")

    }

    /**
     * Although these are injected lazily, the initializers of propertiesStateFlow and
     * allPropertiesFlow read both of them, so they are resolved as soon as the view model is
     * built.
     */
    private val userRepositoryLazy: Lazy<UserRepository> = inject()
    private val deviceRepositoryLazy: Lazy<DeviceRepository> = inject()

    /**
     * This flow has no replay, so a state emitted while nothing is collecting apiStateFlow is
     * lost.
     */
    private val apiStateMutableFlow = MutableSharedFlow<APIState>()

    private val apiStateSharedFlow = apiStateMutableFlow.asSharedFlow()

    /**
     * This is only set as a side effect when allPropertiesFlow collects a device emission, so it
     * stays false until that flow is collected.
     */
    var serverSupportsPreferredLanguages = false

    val propertiesStateFlow: StateFlow<Map<String, Any?>> = userRepositoryLazy.value.propertiesStateFlow

    // User properties merged with the flattened preferred languages of the device
    val allPropertiesFlow: Flow<Map<String, Any?>> =
        merge(propertiesStateFlow, deviceRepository().propertiesStateFlow.map { deviceSettings ->

            // Remember whether the device properties contain preferred languages
            serverSupportsPreferredLanguages = deviceSettings?.containsKey("preferredLanguages") == true

            // Keep only the entries of language key -> list of preferences
            val any = deviceSettings?.get("preferredLanguages")
            // The unchecked cast holds only because entries whose key is not a String or whose
            // value is not a List are removed first.
            @Suppress("UNCHECKED_CAST")
            val processedPrefs = (if (any is Map<*, *>) {
                // When every entry already matches, the map is reused and the filtered copy is
                // skipped.
                if (any.all { it.key is String && it.value is List<*> }) {
                    any
                } else {
                    any.filter { it.key is String && it.value is List<*> }
                }
            } else {
                emptyMap<String, List<*>>()
            }) as Map<String, List<*>>

            // Flatten each key into one entry per preference slot, e.g. "<key>Primary"
            val flattenedChannelPrefs = mutableListOf<Pair<String, String>>()
            processedPrefs.forEach {
                val channelSlot = it.key
                val channelSlotPrefs = it.value.let { channelSlotPrefs ->
                    if (channelSlotPrefs.size > 1) {
                        channelSlotPrefs
                    } else {
                        // Lists with fewer than two entries are padded with empty strings, so
                        // ["fin"] becomes ["fin", ""] and [] becomes ["", ""]. Every element must
                        // be a String, or the cast on the next line throws.
                        listOf(channelSlotPrefs.firstOrNull() as String? ?: "", "")
                    }
                }
                // Only two suffixes exist in preferenceSuffixes, so any index past 1 would be out of range.
                channelSlotPrefs.take(2).forEachIndexed { i, pref ->
                    val pair = Pair("$channelSlot${preferenceSuffixes[i]}", pref as String)
                    flattenedChannelPrefs.add(pair)
                }
            }

            // Each emission of allPropertiesFlow is either this map or the whole user map, because
            // merge interleaves the two sources without joining them.
            flattenedChannelPrefs.toMap()
        })

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplication())

    val defaultLanguageValue: String?
        get() {
            // A locally stored clientUiLanguage wins. If there is none, the current
            // profileLanguage user property is used, and the result is null when neither exists.
            return preferences.getString("clientUiLanguage", propertiesStateFlow.value["profileLanguage"] as String?)
        }

    fun deviceRepository(): DeviceRepository {
        return deviceRepositoryLazy.value
    }

    fun storePreferredAudio(value: String, channelSlot: Int) {
        viewModelScope.launch {
            deviceRepository().storePreferredAudio(value, channelSlot)
        }
    }

    fun storePreferredAudio(values: List<String>) {
        viewModelScope.launch {
            deviceRepository().storePreferredAudioList(values)
        }
    }

    fun storePreferredSubtitles(value: String, channelSlot: Int) {
        viewModelScope.launch {
            deviceRepository().storePreferredSubtitles(value, channelSlot)
        }
    }

    fun storePreferredSubtitles(values: List<String>) {
        viewModelScope.launch {
            deviceRepository().storePreferredSubtitlesList(values)
        }
    }

    fun storeSubtitlesEnabledSelection(subtitlesEnabled: Boolean) {
        viewModelScope.launch {
            deviceRepository().storeSubtitlesEnabled(subtitlesEnabled)
        }
    }

    /**
     * Unlike the other stores, this one runs synchronously on the caller's thread.
     */
    fun storeLanguagePreference(key: String, pos: Int) {
        deviceRepository().storeLanguagePreferenceValue(key, pos)
    }

    fun storeMaxAgeRatingSelection(selection: String, pin: String) {
        viewModelScope.launch {
            // This is the only store whose result is published, through apiStateMutableFlow.
            val apiState: APIState = deviceRepository().storeMaxAgeRatingSelection(selection, pin)
            apiStateMutableFlow.emit(apiState)
        }
    }

    /**
     * Because associate is used, options that share a value keep only the last label.
     */
    val ageRatingOptions: Map<String, String>
        get() = deviceRepository().ageRatingOptions.associate { it.value to (it.label) }

    val apiStateFlow: Flow<APIState>
        get() = apiStateSharedFlow

    val audioOptions: Map<String, String>
        get() {
            return deviceRepository().audioOptions.associate { it.value to it.label }
        }

    val deviceSubtitlesEnabledFlow: Flow<Boolean?>
        get() {
            // The result is null when the device properties are null, lack preferredLanguages, or
            // hold no Boolean subtitlesEnabled.
            return deviceRepository().propertiesStateFlow.map { props ->
                props?.get("preferredLanguages")?.let { any ->
                    // Keep only the boolean flags of the preferred languages
                    @Suppress("UNCHECKED_CAST")
                    val languageFlags = (if (any is Map<*, *>) {
                        if (any.all { it.key is String && it.value is Boolean }) {
                            any
                        } else {
                            any.filter { it.key is String && it.value is Boolean }
                        }
                    } else {
                        emptyMap<String, Boolean>()
                    }) as Map<String, Boolean>
                    languageFlags["subtitlesEnabled"]
                }
            }.distinctUntilChanged()
        }

    val parentalControlStateFlow: StateFlow<ParentalControl?>
        get() {
            return deviceRepository().parentalControlStateFlow
        }

    val subtitleOptions: Map<String, String>
        get() {
            return deviceRepository().subtitleOptions.associate { it.value to it.label }
        }

    inline fun <reified T> getPreferenceFlowByKey(key: String): Flow<T> {
        // A missing key or a value of another type is dropped rather than emitted. When the key
        // exists in only one of the interleaved maps, collectors keep its last value. The function
        // is reified so filterIsInstance can check T at runtime.
        return allPropertiesFlow.map { it[key] }.filterIsInstance<T>().distinctUntilChanged()
    }

    @Suppress("UNCHECKED_CAST")
    inline fun <reified T> getListPreferenceFlowByKey(key: String): Flow<List<T>> {
        // A missing key emits nothing and a non-list value emits an empty list. No
        // distinctUntilChanged is applied, so equal lists can repeat.
        return allPropertiesFlow.mapNotNull { it[key] }.map {
            if (it is List<*>) {
                // Reuse the list as is when every element already has the wanted type
                if (it.all { element -> element is T }) it as List<T> else it.filterIsInstance<T>()
            } else {
                emptyList()
            }
        }
    }

}
