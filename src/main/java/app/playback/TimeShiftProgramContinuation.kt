/*
 * Holds the suspended state of updateTimeShiftProgram on the session view model. Its fields carry
 * values across a suspension, and label marks where execution resumes. When resumed, invokeSuspend
 * stores the result, sets label's top bit, and calls updateTimeShiftProgram again with this object
 * as its continuation.
 */
package app.playback

import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.mediaplayer.SessionViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class TimeShiftProgramContinuation(private val model: SessionViewModel, completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0
    /**
     * pendingModel, program and timeShiftPosition are never read or written here; they are kept
     * for updateTimeShiftProgram across suspensions.
     */
    var pendingModel: SessionViewModel? = null
    var program: ProgramMedia? = null
    var timeShiftPosition: Long = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Flags this frame as resumed before re-entering the suspend function
        label =
            label or Integer.MIN_VALUE
        return model.updateTimeShiftProgram(0, this)
    }
}
