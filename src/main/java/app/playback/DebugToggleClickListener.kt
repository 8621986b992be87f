package app.playback

import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

class DebugToggleClickListener(
    private val button: Button,
    private val controller: LanroviaPlaybackController
) : OnClickListener {
    override fun onClick(v: View?) {
        val buttonPrevText: String = button.text.toString()
        val mediaPlayer = controller.mediaPlayer
        // The label becomes the text toggleDebug returns, or keeps its previous text when there is no media player.
        button.text = mediaPlayer?.toggleDebug() ?: buttonPrevText
    }
}
