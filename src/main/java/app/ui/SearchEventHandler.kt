/*
 * Starts the search fragment's speech recognizer activity when leanback asks for voice input.
 */
package app.ui

import android.content.ActivityNotFoundException
import android.util.Log

import androidx.leanback.widget.SpeechRecognitionCallback

import fi.lanrovia.hbx.api.client.tv.view.search.SearchFragment

class SearchEventHandler(private val common: Any, private val kind: Int) :
    SpeechRecognitionCallback {
    override fun recognizeSpeech() {
        (common as SearchFragment).also {
            // Requests are ignored while the fragment isn't resumed.
            if (!it.isResumed) return
            try {
                it.startActivityForResult(it.recognizerIntent, 0)
            } catch (e: ActivityNotFoundException) {
                Log.e(SearchFragment.TAG, "Cannot find activity for speech recognizer", e)
            }
        }
    }
}
