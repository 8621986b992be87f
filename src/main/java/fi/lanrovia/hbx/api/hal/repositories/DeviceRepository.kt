/*
 * Holds device and parental-control data as state flows and writes user changes back to the
 * server. Building it starts a DeviceLoader on a background IO scope, and every form post starts
 * another one, so the data reloads after each write. The age-rating and language setters change a
 * form in place and then post it through one shared path. That path checks the response, logs
 * failures and returns an APIState. An extra "unrated" option, whose value is Int.MAX_VALUE as
 * text, stands for turning the age limit off.
 */
package fi.lanrovia.hbx.api.hal.repositories

import android.content.Context
import android.util.Log
import fi.lanrovia.hbx.api.app.APIState
import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ParentalControl
import fi.lanrovia.hbx.api.hal.datastructures.forms.EditForm
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.naszawizja.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.hal.flows.DeviceLoader
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DeviceRepository(val context: Context): KoinComponent {

    /**
     * SupervisorJob keeps one failed loader or post from cancelling the scope's other coroutines.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val appViewModel: AppViewModel by inject()

    internal val properties = MutableStateFlow<Map<String, Any?>>(mapOf<String, Any?>())
    internal val parentalControl = MutableStateFlow<ParentalControl?>(null)
    var editForm: EditForm? = null
    /**
     * Lazy, so the label is read from the context only on first use.
     */
    private val unratedOption: IntentForm.Option by lazy {
        IntentForm.Option(mapOf("label" to StringService.getText(context, R.string.parental_controls_unrated), "value" to Int.MAX_VALUE.toString()))
    }

    val propertiesStateFlow: StateFlow<Map<String, Any?>?> = properties.asStateFlow()
    val parentalControlStateFlow: StateFlow<ParentalControl?> = parentalControl.asStateFlow()

    companion object {
        val TAG: String = DeviceRepository::class.java.simpleName
    }

    init {
        loadDevice()
    }

    private fun loadDevice() {
        // Runs a new DeviceLoader for this repository in the IO scope; this happens at
        // construction and after each post.
        scope.launch { DeviceLoader(this@DeviceRepository) }
    }

    val ageRatingOptions: List<IntentForm.Option>
        get() {
            // Without parental-control data there are no options.
            val pc = parentalControlStateFlow.value ?: return listOf()
            // If the limit is already unrated, the server's options are returned as they are.
            // Otherwise the unrated option is appended, so a max rating of "12" gives the server
            // options plus unrated.
            val isUnrated = pc.maxAgeRating == Int.MAX_VALUE.toString()
            return if (isUnrated)
                pc.editForm?.options ?: listOf()
            else
                pc.editForm?.options?.plus(unratedOption) ?: listOf()
        }

    suspend fun storeMaxAgeRatingSelection(selection: String, pin: String): APIState {
        // A missing form means the server offers no way to edit the rating.
        val form = parentalControlStateFlow.value?.editForm ?: return APIState.Error.NotAvailableOnServer
        // Choosing unrated disables the limit instead of selecting an option. Any other value must
        // match a form option, or InvalidOption is returned before the PIN is set or anything is
        // posted.
        if (selection != unratedOption.value) {
            form.setEnabled(true)
            val option = form.options.find { it.value == selection } ?: return APIState.Error.InvalidOption
            form.setSelectedOption(option)
        } else {
            form.setEnabled(false)
        }
        form.setLockCode(pin)
        return postForm(form)
    }

    private suspend fun postForm(form: IntentForm?): APIState {
        return if (form == null)
            APIState.Error.NotAvailableOnServer
        else withContext(scope.coroutineContext) {
            val data = HalAPI.sendFormAsync(context, form).await()
            val result = appViewModel.checkOK(data, false)
            if (result !is APIState.Success) {
                Log.w(TAG, data.halReader.lastErrorMessage ?: "Error code: ${data.lastResponseCode}")
            }
            loadDevice()
            result
        }
    }

    val audioOptions: List<IntentForm.Option>
        get() = editForm?.getPropertyOptions("preferred-audio") ?: listOf()

    val subtitleOptions: List<IntentForm.Option>
        get() = editForm?.getPropertyOptions("preferred-subtitles") ?: listOf()

    val maxAgeRating: Int
        get() = parentalControlStateFlow.value?.maxAgeRating?.toIntOrNull() ?: Int.MAX_VALUE

    fun storeLanguagePreferenceValue(key: String, value: Int) { }

    /**
     * Returns true once the form accepts the value at that position; the post's APIState is not
     * passed back.
     */
    suspend fun storePreferredAudio(value: String, pos: Int): Boolean {
        val result = editForm?.setArrayProperty("preferred-audio", value, pos) == true
        if (result) {
            postForm(editForm)
        }
        return result
    }

    suspend fun storePreferredAudioList(value: List<String>): Boolean {
        val result = editForm?.setArrayProperty("preferred-audio", value) == true
        if (result) {
            postForm(editForm)
        }
        return result
    }

    suspend fun storePreferredSubtitles(value: String, pos: Int): Boolean {
        val result = editForm?.setArrayProperty("preferred-subtitles", value, pos) == true
        if (result) {
            postForm(editForm)
        }
        return result
    }
    suspend fun storePreferredSubtitlesList(value: List<String>): Boolean {
        val result = editForm?.setArrayProperty("preferred-subtitles", value) == true
        if (result) {
            postForm(editForm)
        }
        return result
    }

    suspend fun storeSubtitlesEnabled(checked: Boolean): Boolean {
        val result = editForm?.setBooleanProperty("subtitles-enabled", checked) == true
        if (result) {
            postForm(editForm)
        }
        return result
    }

}
