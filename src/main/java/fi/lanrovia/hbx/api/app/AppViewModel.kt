/*
 * Android view model that keeps the app-wide signed-in flag and the recording quota status, each
 * exposed as a state flow. The signed-in flag is read from default shared preferences under a key
 * tied to the service host. Its setter stores the new value, publishes it, and shows a toast on a
 * change to signed out. Startup collects that flow and bootstraps EPG data whenever it reads true.
 * checkOK turns HAL response codes into APIState values and can sign the user out on 401, while
 * updateNPVRAccessLimits follows the accesses resource to the NPVR access and sets the quota
 * status.
 */
package fi.lanrovia.hbx.api.app

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.RecordAccess
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.hal.transform.GenericHalTransform
import fi.lanrovia.hbx.api.hal.transform.GenericListTransform
import fi.lanrovia.naszawizja.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class AppViewModel(application: Application) : AndroidViewModel(application),
    KoinComponent {

    /**
     * Quota levels derived from the NPVR RecordAccess; NORMAL is the starting value and the
     * fallback whenever no NPVR access is found.
     */
    enum class RecordAccessStatus {
        NORMAL, ALMOST_FULL, FULL
    }

    private val recordingLimitState = MutableStateFlow(RecordAccessStatus.NORMAL)

    private var toastJob: Job? = null

    // Cached record choice link; when set, the accesses lookup is skipped
    private val accessChoiceLink: Link? = null

    /**
     * The initializer reads preferences directly and does not run the setter, so construction
     * neither stores nor toasts.
     */
    var isLoggedIn: Boolean = PreferenceManager.getDefaultSharedPreferences(getApplication<Application>())
        .getBoolean(getLoggedInKey(getApplication<Application>()), false)
        set(logged) {
            // Compared before field is overwritten, so the toast only fires on a true to false
            // change; repeated 401s while already signed out stay silent.
            val differentValue = field != logged
            if (!logged && differentValue) {
                viewModelScope.launch {
                    delay(100)
                    showUnauthorizedToast()
                }
            }

            field = logged
            val context = getApplication<Application>().applicationContext
            // Stored synchronously under the host-specific key, before observers are told.
            storeLoggedInState(context, logged)

            // StateFlow drops equal values, so setting the same value again does not re-trigger
            // collectors such as the EPG bootstrap.
            loggedInState.value = logged
        }

    /**
     * Declared after isLoggedIn so it starts from the already loaded preference value.
     */
    private val loggedInState: MutableStateFlow<Boolean> = MutableStateFlow(isLoggedIn)

    init {
        // Dispatched, not run at once: bootstrapping reaches the repositories, which inject this
        // single, so it must first be constructed and kept (else Koin builds a second set).
        viewModelScope.launch(Dispatchers.Main) {
            // A StateFlow replays its current value, so a user already signed in at construction
            // triggers one bootstrap, and every later false to true change triggers another.
            loggedInFlow.collect { loggedIn ->
                if (loggedIn) {
                    get<ChannelMediaRepository>().bootstrapEPGData()
                }
            }
        }
    }

    /**
     * Ready-made mapper that always asks checkOK to sign out on 401.
     */
    val checkOKFunction: (data: HalAPI.QueryData) -> APIState = { data: HalAPI.QueryData ->
        checkOK(
            data,
            logoutOn401 = true
        )
    }

    private fun showUnauthorizedToast() {
        // Cancels any earlier toast job that has not run yet, so at most one pending toast job is
        // kept.
        toastJob?.cancel()
        // ViewModel Scoped Coroutine, should automatically be canceled when the view model is destroyed
        toastJob = viewModelScope.launch {
            unauthorizedToast(this@AppViewModel)
        }
    }

    val loggedInFlow: Flow<Boolean> get() {
        return loggedInState.asStateFlow()
    }

    val recordingLimitStateFlow: StateFlow<RecordAccessStatus> get() {
        return recordingLimitState.asStateFlow()
    }

    val recordingLimitFlow: Flow<RecordAccessStatus> get() {
        // Each new collector triggers a fresh fetch, then sees the current value first and the
        // fetched status once the launched request finishes.
        return recordingLimitState.onStart { updateNPVRAccessLimits() }
    }


    val recordingLimitDescription: String get() {
        return when (recordingLimitState.value) {
            // NORMAL maps to an empty text resource, so no warning text is shown.
            RecordAccessStatus.NORMAL -> StringService.getText(getApplication<Application>(), R.string.empty_text)
            RecordAccessStatus.FULL -> StringService.getText(getApplication<Application>(), R.string.recordings_warning_full)
            RecordAccessStatus.ALMOST_FULL -> StringService.getText(getApplication<Application>(), R.string.recordings_warning_almost_full)
        }
    }

    companion object {
        val TAG = "AppViewModel"
        /**
         * The host is part of the key, so each service host has its own flag; an unseen host reads
         * as signed out.
         */
        fun getLoggedInKey(context: Context): String {
            val uri = HttpClientHelper.getServiceUri(context)
            return "LOGGED_IN_VALUE"+uri.host
        }

        fun storeLoggedInState(
            context: Context,
            isLoggedIn: Boolean
        ) {
            val settings = PreferenceManager.getDefaultSharedPreferences(context)
            val loggedInKey = getLoggedInKey(context)

            val editor = settings.edit()
            editor.putBoolean(loggedInKey, isLoggedIn)
            editor.commit() // todo why do we not use asynchronous apply????
        }
    }

    fun checkOK(
        data: HalAPI.QueryData,
        logoutOn401: Boolean = false
    ): APIState {
        // Only 400, 401, 403 and 500 count as errors; any other code, for example 404, becomes
        // Success carrying that code.
        return when(data.lastResponseCode){
            403, 500 -> {
                val context = getApplication<Application>().applicationContext
                val error = APIState.Error.Message(
                    data.halReader.lastErrorMessage ?: StringService.getText(context, R.string.error_unknown),
                    data.lastResponseCode
                )
                Log.e(HalAPI.TAG, "Got code forbidden: " + data.halReader.lastErrorMessage)
                error
            }
            401 -> {
                val error: APIState.Error = APIState.Error.Unauthorized(
                    data.halReader.lastErrorMessage
                )
                Log.w(HalAPI.TAG, "Got code unauthorized: " + data.halReader.lastErrorMessage)
                if (logoutOn401) {
                    Log.w(HalAPI.TAG, "Logging out client side!")
                    // Goes through the setter, so the value is stored and the signed-out toast is
                    // scheduled.
                    this.isLoggedIn = false
                }
                error
            }
            400 -> {
                val context = getApplication<Application>().applicationContext
                val error = APIState.Error.Message(
                    data.halReader.lastErrorMessage ?: StringService.getText(context, R.string.error_unknown),
                    data.lastResponseCode
                )
                Log.e(HalAPI.TAG, "Got code forbidden: " + data.halReader.lastErrorMessage)
                error
            }

            else -> {
                APIState.Success(data, data.lastResponseCode)
            }
        }
    }

    val context: Context get() {
        return getApplication<Application>().applicationContext
    }

    fun updateNPVRAccessLimits() {
        val context = getApplication<Application>().applicationContext
        viewModelScope.launch {
            var recordChoice = accessChoiceLink
            if (recordChoice == null) {
                // The accesses resource answers with a multiple choices return code.
                // We want the Link of the record choice, so just manually doing it here.
                val url = HttpClientHelper.getServiceUrl(context)
                val query = arrayOf(url, context.resources.getString(R.string.hal_accesses))
                val result = HalAPI.getHal(context, query)
                // Only a 300 answer carries the choice links; any other code ends the update and
                // leaves the status unchanged.
                if (result.lastResponseCode != 300) {
                    return@launch
                }
                require(result.responseRR != null) { "Response rr was null" }
                // The link must be titled exactly "Record"; if none matches, the coroutine returns
                // and the status is kept.
                val choiceList =
                    result.responseRR.getLinksByRel("xrtv:choices")
                // We want the record choice, so find the record one in the group of links
                recordChoice =
                    choiceList.find { link -> link.title == "Record" }
                        ?: return@launch
            }

            // We want to set the view to full
            val recordHrefViewedFull = Uri
                .parse(recordChoice.href)
                .buildUpon()
                .appendQueryParameter(
                    context.resources.getString(
                        R.string.hal_view
                    ),
                    context.resources
                        .getString(
                            R.string.hal_media_view_full
                        )
                ).build()

            val accessRel = context.resources.getString(R.string.xrtv_access)
            // Every item under the access rel goes through GenericHalTransform, so the list can
            // hold types other than RecordAccess.
            val accessList = HalAPI.getTransformedHal(
                context,
                arrayOf(recordHrefViewedFull.toString()),
                GenericListTransform(accessRel, GenericHalTransform())
            )

            // Only the first RecordAccess named exactly "NPVR" is used.
            val access = accessList.filterIsInstance(RecordAccess::class.java)
                .firstOrNull { access -> access.name == "NPVR" }

            // FULL is tested before ALMOST_FULL, so a full access reports FULL; a missing access
            // gives NORMAL.
            recordingLimitState.value = if (access?.isFull() == true) RecordAccessStatus.FULL
            else if(access?.isAlmostFull() == true) RecordAccessStatus.ALMOST_FULL
            else RecordAccessStatus.NORMAL
        }
    }
}

/**
 * Tells the user that the server no longer accepts the session, so they have been signed out.
 */
private fun unauthorizedToast(viewModel: AppViewModel) {
    // The application context lets the toast be shown without an activity reference.
    Toast.makeText(viewModel.context, StringService.getText(viewModel.context, R.string.error_unauthorized), Toast.LENGTH_LONG).show()
}
