/*
 * Holds the radio screen's selected channel and mirrors that channel's current and next program
 * into read-only state flows. On construction it reads the last channel id from default shared
 * preferences, falls back to the first playable channel, and selects it. Selecting a channel
 * cancels both collector jobs, clears the program state, starts new collectors in viewModelScope,
 * publishes the channel and saves its id. A playback flag is loaded once at init, while
 * storeWantPlaybackMode only writes it to preferences.
 */
package fi.lanrovia.hbx.api.client.models

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class RadioViewModel(application: Application) :
    AndroidViewModel(application), KoinComponent {
    /**
     * Null when no playable channel exists or a null channel is selected.
     */
    private val selectedChannelFlow = MutableStateFlow<ChannelMedia?>(null)
    val currentChannelFlow = selectedChannelFlow.asStateFlow()

    private val currentProgramState = MutableStateFlow<ProgramMedia?>(null)
    private val nextProgramState = MutableStateFlow<ProgramMedia?>(null)
    val currentProgramFlow = currentProgramState.asStateFlow()
    val nextProgramFlow = nextProgramState.asStateFlow()

    /**
     * Replaced on each selection, so only one channel feeds the program state at a time.
     */
    private var currentProgramJob: Job? = null
    private var nextProgramJob: Job? = null

    /**
     * Read once from preferences in init; storeWantPlaybackMode leaves this value unchanged until
     * the model is constructed again.
     */
    var wantPlayback = false
        private set

    companion object {
        const val PERF_LAST_RADIO_CHANNEL_KEY: String = "radio_last_channel_id"
        const val PERF_START_PLAYBACK_ON_RESUME: String = "radio_want_playback"
    }

    init {
        val cmr: ChannelMediaRepository = get()
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)
        val selectedChannelId = sharedPreferences.getString(PERF_LAST_RADIO_CHANNEL_KEY, null)

        // If the saved id is absent or no longer among the playable channels, the first playable
        // one is used; an empty list leaves the selection null.
        var selectedChannel = cmr.radioChannelMediaListPlayableOnDevice.find { it.channelId == selectedChannelId }

        if (selectedChannel == null)
            selectedChannel = cmr.radioChannelMediaListPlayableOnDevice.firstOrNull()

        setSelectedChannel(selectedChannel)
        wantPlayback = sharedPreferences.getBoolean(PERF_START_PLAYBACK_ON_RESUME, false)
    }

    fun setSelectedChannel(channel: ChannelMedia?) {
        // The previous channel's collectors are stopped first so their programs stop reaching the
        // shared state.
        currentProgramJob?.cancel("Channel deselected")
        nextProgramJob?.cancel("Channel deselected")
        // Cleared so observers see no program until the new channel's flows emit, and they stay
        // null when the channel is null.
        currentProgramState.value = null
        nextProgramState.value = null

        if (channel != null) {
            currentProgramJob = viewModelScope.launch {
                channel.currentProgramFlow.collect { programMedia ->
                    currentProgramState.value = programMedia
                }
            }

            nextProgramJob = viewModelScope.launch {
                channel.nextProgramFlow.collect { programMedia ->
                    nextProgramState.value = programMedia
                }
            }
        }

        selectedChannelFlow.value = channel

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplication())
        val edit = sharedPreferences.edit()
        // A null channel stores a null id, which init then treats as no saved channel.
        edit.putString(PERF_LAST_RADIO_CHANNEL_KEY, channel?.channelId).apply()
        edit.apply()
    }

    /**
     * Only persists the flag; the next construction of this model reads it into wantPlayback.
     */
    fun storeWantPlaybackMode(playbackMode: Boolean) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplication())
        val edit = sharedPreferences.edit()
        edit.putBoolean(PERF_START_PLAYBACK_ON_RESUME, playbackMode)
        edit.apply()
    }
}
