package fi.lanrovia.hbx.api.mediaplayer

import android.content.ComponentCallbacks
import android.util.Log
import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import java.io.IOException
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Manages the current playback session.
 *
 * A session is extended periodically via [resetSessionExtender].
 */
class SessionViewModel {

   /**
    * Session extender task, refreshes the session while its coroutine scope is active.
    */
   class SessionExtenderTask internal constructor(private val coroutineScope: CoroutineScope,
                                                  private val sessionViewModel: SessionViewModel)
      : TimerTask() {
      override fun run() {
         // Don't extend if the corresponding scope is no longer active; stop the timer instead.
         if (!coroutineScope.isActive) {
            // Cancelling the shared timer stops every later run, so the session is no longer
            // extended once the scope has ended.
            sessionViewModel.sessionExtendTimer?.cancel()
         }
         else {
            // Each run extends the session again with the same scope, so extension goes on until
            // that scope is cancelled.
            sessionViewModel.resetSessionExtender(coroutineScope)
         }
      }
   }


    private class AppViewModelInjector(private val componentCallbacks: ComponentCallbacks,
                                       private val qualifier: Qualifier? = null,
                                       private val parameters: ParametersDefinition? = null) :
            () -> AppViewModel {
        /**
         * This resolves again on every call; nothing is cached.
         */
        override fun invoke(): AppViewModel {
            // Resolve the AppViewModel from the Koin scope of the component
            return componentCallbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters)
        }
    }

    /**
     * Non-channel media and channels with a null flow are ignored; otherwise this suspends for as
     * long as the flow keeps emitting.
     */
    private suspend fun collectCurrentProgram(currentMediaItem: Media) {
        (currentMediaItem as? ChannelMedia)?.let {
            // Forward the current program changes of the channel to the view model
            it.currentProgramFlow?.collect(CurrentProgramEmitter())
        }
    }

    inner class CurrentProgramEmitter: FlowCollector<ProgramMedia> {
        override suspend fun emit(value: ProgramMedia) {
            currentProgram.value = value
        }
    }

    /**
     * Retries only on I/O errors, at most once every second.
     */
    private suspend fun retryRecordingNotFound(error: Throwable, programMedia: ProgramMedia): Boolean {
        // Only IOException causes a retry; other errors return false at once, though the log line
        // is written for every error.
        val retry = error is IOException
        Log.i(TAG, "Recording was not found for $programMedia")
        if (retry) {
            // The delay comes before returning true, so consecutive retries are spaced at least
            // one second apart.
            delay(1000)
        }
        return retry
    }

    private fun handleRecordingLoadError(error: Throwable) {
        Log.e(TAG, "Unable to load recording for time shift playback", error)
    }

    /**
     * Updates the time shift program for the position one second after the given time.
     */
    private suspend fun advanceTimeShiftProgram(time: Long) =
            updateTimeShiftProgram(time + 1000)

    private suspend fun loadProgramViaEPGService(epgChannel: ChannelMedia,
                                                 programStartTime: Long): ProgramMedia {
        // first() suspends until some emitted list contains a program spanning the time; if the
        // flow completes without one, it throws NoSuchElementException.
        return epgChannel.programsFlow
                .map { programs: List<ProgramMedia> ->
                    // Find the program that spans the given time
                    programs.find { program: ProgramMedia ->
                        program.mStartTime.isBefore(programStartTime) && program.mStopTime.isAfter(programStartTime)
                    }
                }
                .filterNotNull()
                .onEach { logProgramMedia(it) }
                .first()
    }

    private fun logProgramMedia(mediaItem: ProgramMedia) {
        mediaItem.toString()
    }
}
