/*
 * Holds one program's recording choice for a single target. It tracks which action is selected,
 * the record and subscribe options or forms on offer, and any existing favorite or continuous
 * subscription. Assigning either subscription also moves the selection, and the derived flags
 * compare the program's start time with the current time.
 */
package fi.lanrovia.hbx.api.client.ui.details

import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.Subscription
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import fi.lanrovia.hbx.api.hal.datastructures.forms.RecordIntentForm
import fi.lanrovia.hbx.api.hal.datastructures.forms.RecordSubscribeForm

data class RecordingTargetOption(
    val program: ProgramMedia,
    val target: String,
    var type: IntentForm.Option.Type? = null
) {
    /**
     * This is read once, when the object is built.
     */
    val startTime = program
        .mStartTime
    enum class Selection {
        DO_NOT_RECORD,
        RECORD,
        SUBSCRIBE,
        REMOVE_RECORDING
    }
    var selection = Selection.DO_NOT_RECORD
    var error: String? = null
    var recordingOption: IntentForm.Option? = null
    var subscriptionOption: IntentForm.Option? = null
    var recordForm: RecordIntentForm? = null
    var subscribeForm: RecordSubscribeForm? = null
    var favoriteSubscription: Subscription? = null
        set(value) {
            // Any assignment, null included, sets RECORD unless SUBSCRIBE is already chosen.
            selection = if (selection != Selection.SUBSCRIBE)
                Selection.RECORD else Selection.SUBSCRIBE
            field = value
        }
    var continuousSubscription: Subscription? = null
        set(value) {
            // Any assignment, null included, forces SUBSCRIBE.
            selection = Selection.SUBSCRIBE
            field = value
        }
    val hasRecordingOption: Boolean
        get() = recordingOption != null || favoriteSubscription != null
    fun isFavoriteRecording() = favoriteSubscription != null
    fun isContinuousRecording() = continuousSubscription != null
    val hasSubscriptionOption: Boolean
        get() = subscriptionOption != null || continuousSubscription != null

    val willBeRecorded: Boolean
        get() = (isFavoriteRecording() && startTime.isAfterNow) || isContinuousRecording()
    val isRecorded: Boolean
        get() = isFavoriteRecording() && startTime.isBeforeNow


    /**
     * Choosing a selection also clears any earlier error.
     */
    fun select(selection: Selection) {
        this.selection = selection
        this.error = null
    }
}
