/*
 * Handles a click in a subtitle-track choice dialog. It applies the subtitle track at the clicked
 * position, stores that track's language code in the session view model, and then closes the
 * dialog.
 */
package app.playback

import android.content.DialogInterface
import android.util.Log
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import fi.lanrovia.hbx.mediaplayer.SubtitleCapability

class SubtitleTrackSelectListener(
    private val subtitleCapability: SubtitleCapability,
    private val controller: LanroviaPlaybackController
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        try {
            // which is the clicked row's index and must match a position in
            // availableSubtitleTracks. An index outside that list throws, gets logged below, and
            // leaves the dialog open.
            val asset = subtitleCapability.availableSubtitleTracks[which]
            subtitleCapability.setCurrentSubtitleTrack(asset)
            controller.sessionViewModel.selectedSubtitleLanguage = asset.languageCode
            dialog.dismiss()
        } catch (e: IndexOutOfBoundsException) {
            Log.w(LanroviaPlaybackController.TAG, "Subtitle track not available", e)
        }
    }
}
