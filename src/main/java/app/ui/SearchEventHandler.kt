package app.ui

import android.content.ActivityNotFoundException
import android.util.Log

import androidx.leanback.widget.SpeechRecognitionCallback

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleBasePlayer
import com.google.android.exoplayer2.offline.ProgressiveDownloader
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.video.VideoSize

import fi.lanrovia.hbx.api.client.tv.view.search.SearchFragment

class SearchEventHandler(private val common: Any, private val kind: Int) :
    ListenerSet.Event<Player.Listener>, CacheWriter.ProgressListener, SpeechRecognitionCallback {
    override fun invoke(listener: Player.Listener) {
        when(kind) {
            // Common must be a VideoSize for kind 0 and a SimpleBasePlayer.State otherwise.
            0 -> listener.onVideoSizeChanged(common as VideoSize)
            else -> listener.onMaxSeekToPreviousPositionChanged((common as SimpleBasePlayer.State).maxSeekToPreviousPositionMs)
        }
    }

    /**
     * Unknown or zero length reports PERCENTAGE_UNSET instead of dividing by zero; 250 of 1000
     * bytes gives 25.0. Nothing is reported when f is null.
     */
    override fun onProgress(requestLength: Long, bytesCached: Long, newBytesCached: Long) {
        (common as ProgressiveDownloader).f?.onProgress(
            requestLength,
            bytesCached,
            if (requestLength == C.LENGTH_UNSET.toLong() || requestLength == 0L) C.PERCENTAGE_UNSET.toFloat() else bytesCached * 100f / requestLength
        )
    }

    override fun recognizeSpeech() {
        (common as SearchFragment).also {
            // Ignored unless the fragment is resumed.
            if (!it.isResumed) return
            try {
                it.startActivityForResult(it.recognizerIntent, 0)
            } catch (e: ActivityNotFoundException) {
                Log.e(SearchFragment.TAG, "Cannot find activity for speech recognizer", e)
            }
        }
    }
}
