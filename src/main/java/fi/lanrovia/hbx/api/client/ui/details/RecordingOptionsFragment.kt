/*
 * Provides the shared base for recording-option dialogs, where subclasses show a program and
 * submit the user's choices. setMedia hands the program to the view model once the fragment has
 * reached the created state, and subclasses render it through bindMedia. The Save button calls
 * postUpdates, and Cancel dismisses the dialog. Subclasses start requests with sendFormAsync or
 * deleteRecordingAsync, tagging each with a task ID from one of the constant ranges. They then
 * pass each result to handleResponse, which picks the message and side effects from the range that
 * ID falls in.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.models.RecordingOptionsViewModel
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.hal.ui.DataAccessDialogFragment
import kotlinx.coroutines.Deferred
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class RecordingOptionsFragment : DataAccessDialogFragment() {

    /**
     * Each constant opens a band of task IDs that runs up to the next constant, so for example
     * 0–99 mean adding a recording and 100–199 mean adding a subscription. Any ID of 400 or above
     * counts as removing a recording.
     */
    companion object {
        const val ASYNC_TASK_POST_RECORD_INTENT = 0
        const val ASYNC_TASK_POST_RECORD_SUBSCRIBE_INTENT = 100
        const val ASYNC_TASK_DELETE_RECORD_INTENT = 200
        const val ASYNC_TASK_DELETE_RECORD_SUBSCRIBE_INTENT = 300
        const val ASYNC_TASK_REMOVE_RECORDING = 400
    }

    val viewModel by viewModel<RecordingOptionsViewModel>()

    abstract fun bindMedia(media: ProgramMedia)

    fun setMedia(media: ProgramMedia) {
        // launchWhenCreated holds the call until the lifecycle is at least CREATED, so an early
        // call is not lost.
        lifecycleScope.launchWhenCreated {
            viewModel.setMedia(media)
        }
    }

    fun onClick(v: View) {
        when (v.id) {
            R.id.bt_save -> {
                postUpdates()
            }
            R.id.bt_cancel -> {
                dismiss()
            }
        }
    }

    abstract fun postUpdates()

    suspend fun deleteRecordingAsync(link: Link, taskID: Int): Deferred<HalAPI.QueryData> {
        val activity: FragmentActivity = requireActivity()
        return HalAPI.deleteAsync(activity, link, taskID)
    }

    suspend fun sendFormAsync(form: IntentForm, taskID: Int): Deferred<HalAPI.QueryData> {
        val activity: FragmentActivity = requireActivity()
        // The request is built from form.clone() rather than from the caller's form object.
        val clone = form.clone() as IntentForm
        return HalAPI.sendFormAsync(activity, clone, taskID)
    }

    fun handleResponse(responseData: HalAPI.QueryData): String {
        var text: String = "";
        // If the fragment is detached, this returns an empty string before any repository, EPG or
        // result side effect runs.
        val activity: FragmentActivity = activity ?: return text

        // A taskId of 42, say, lands here, while 142 falls through to the subscription branch
        // below.
        if (responseData.taskId in ASYNC_TASK_POST_RECORD_INTENT until ASYNC_TASK_POST_RECORD_SUBSCRIBE_INTENT) {
            text = StringBuilder().let { sb ->
                val responseCode = responseData.halReader.responseCode
                // Only response codes 201 and 202 count as success.
                if (responseCode >= 201 && responseCode < 203) {
                    sb.append(StringService.getText(activity, R.string.general_recording_added))
                } else {
                    // On failure this asks the error response for "message", passing the failure
                    // string as the second argument. If there is no error response at all, the
                    // text stays empty.
                    sb.append((responseData.halReader.errorResponseRR?.getValue("message",
                        StringService.getText(activity, R.string.general_recording_add_failed)
                    ) ?: ""))
                }
            }.toString()
        } else if (responseData.taskId in ASYNC_TASK_POST_RECORD_SUBSCRIBE_INTENT until ASYNC_TASK_DELETE_RECORD_INTENT) {
            text = StringBuilder().let { sb ->
                    val responseCode = responseData.halReader.responseCode
                    if (responseCode >= 201 && responseCode < 203) {
                        sb.append(StringService.getText(context!!, R.string.general_recording_subscription_added))
                    } else {
                        sb.append((responseData.halReader.errorResponseRR?.getValue("message",
                            StringService.getText(activity, R.string.general_recording_subscription_add_failed)
                        ) ?: ""))
                    }
            }.toString()
        } else if (responseData.taskId in ASYNC_TASK_DELETE_RECORD_INTENT until ASYNC_TASK_DELETE_RECORD_SUBSCRIBE_INTENT) {
            // Deleting a recording updates the local repository by channel and start time, then
            // refetches the EPG for that channel at the program's start time. It also sets result
            // code 2000 on the activity.
            channelMediaRepository.removeRecording(
                viewModel.program.channelId!!,
                viewModel.program.mStartTime
            )
            text += StringService.getText(activity, R.string.general_recording_deleted)

            channelMediaRepository.getChannelById(viewModel.program.channelId)?.run {
                EPGService.runFetchByChannelListAndTime(
                    activity, listOf(this), viewModel.program.mStartTime
                )
            }
            activity.setResult(2000)
        } else if (responseData.taskId in ASYNC_TASK_DELETE_RECORD_SUBSCRIBE_INTENT until ASYNC_TASK_REMOVE_RECORDING) {
            text += StringService.getText(activity, R.string.general_subscription_deleted)
        } else if (responseData.taskId >= ASYNC_TASK_REMOVE_RECORDING) {
            text += StringService.getText(activity, R.string.general_recording_deleted)

            channelMediaRepository.getChannelById(viewModel.program.channelId)?.run {
                EPGService.runFetchByChannelListAndTime(
                    activity, listOf(this), viewModel.program.mStartTime
                )
            }
            activity.setResult(2000)
        }

        return text;
    }

    /**
     * Only the exact label "network" is replaced by its translated text, and any other label comes
     * back unchanged, as it also does while the fragment has no context.
     */
    fun getTranslatedNetworkTarget(label: String): String {
        val context = context ?: return label
        return if ("network" == label) {
            StringService.getText(context, R.string.network_target)
        } else {
            label
        }
    }
}
