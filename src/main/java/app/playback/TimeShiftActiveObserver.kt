/*
 * Reacts to each time-shift flag value by showing the system UI, swapping the VOD and live control
 * views, and launching collectors into scope that feed program and pause state to the visible
 * controls. collectLatest cancels the previous lambda on a new value, but coroutines launched into
 * scope are not its children and keep running.
 */
package app.playback

import android.util.Log
import android.view.View
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Observes the time shift active state and switches the playback controls accordingly.
 */
class TimeShiftActiveObserver(
    private val controller: LanroviaPlaybackController,
    private val scope: CoroutineScope
) {

    /**
     * Suspends for as long as the flag flow keeps collecting, so it must be called from a
     * coroutine.
     */
    suspend fun observe() {

        controller.sessionViewModel.isTimeShiftActiveStateFlow.collectLatest { active ->
            controller.cancelDelayedHide()
            controller.systemUiHider?.show()
            controller.vodControlsView?.visibility = if (active) View.VISIBLE else View.GONE
            controller.liveControlsView?.visibility = if (active) View.GONE else View.VISIBLE
            scope.launch {
                controller.setupProgressCollector(active)
            }
            if (active) {
                scope.launch {
                    controller.vodControls?.collectProgramState(controller.sessionViewModel.timeShiftProgramStateFlow)
                }
                scope.launch {
                    controller.vodControls?.collectIsPausedState()
                }
                // This nested collect suspends the outer lambda while time shift is active, until
                // the next flag value cancels it.
                controller.sessionViewModel.isTimeShiftUsingRecordingStateFlow.collectLatest { useRecording ->
                    if (useRecording) {
                        scope.launch {
                            // Requests a new session for each recording program emitted; a null
                            // value means the recording is not yet available.
                            controller.sessionViewModel.timeShiftProgramStateFlow.collect { mediaProgram ->
                                if (null == mediaProgram) {
                                    Log.i(LanroviaPlaybackController.TAG, "Waiting for time shift recording!")
                                }
                                else if (mediaProgram is RecordingProgramMedia) {
                                    controller.requestNewSession()
                                }
                                else {
                                    Log.w(LanroviaPlaybackController.TAG, "No recording found for: $mediaProgram")
                                }
                            }
                        }
                        scope.launch {
                            controller.sessionViewModel.runTimeShiftProgramTracker()
                        }
                    }
                }
            }
            else {
                scope.launch {
                    controller.liveControls?.collectProgramState(controller.sessionViewModel.currentProgramStateFlow)
                }
                scope.launch {
                    controller.liveControls?.collectIsPausedState()
                }
                // Resumes playback only when switching to live mode.
                controller.play()
            }
        }
    }
}
