/*
 * Handles a click in an audio-track choice dialog. It applies the track at the clicked position,
 * stores that track's language code in the session view model, and then closes the dialog.
 */
package app.playback

import android.content.DialogInterface
import android.util.Log
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import fi.lanrovia.hbx.mediaplayer.AudioTrackCapability

class AudioTrackSelectListener(
    private val audioCapability: AudioTrackCapability,
    private val controller: LanroviaPlaybackController
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        try {
            // which is the clicked row's index and must match a position in availableAudioTracks.
            // An index outside that list throws, gets logged below, and leaves the dialog open.
            val asset = audioCapability.availableAudioTracks[which]
            audioCapability.setCurrentAudioTrack(asset)
            controller.sessionViewModel.selectedAudioLanguage = asset.languageCode
            dialog.dismiss()
        } catch (e: IndexOutOfBoundsException) {
            Log.w(LanroviaPlaybackController.TAG, "Audio track not available", e)
        }
    }
}
