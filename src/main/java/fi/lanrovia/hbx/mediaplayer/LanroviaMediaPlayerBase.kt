/*
 * Provides the shared listener handling for LanroviaMediaPlayer implementations. Each of the seven
 * callback fields starts as a no-op object from the companion. Each setter stores the given
 * listener, or that same no-op when passed null. Because the fields never hold null, subclasses
 * can fire events on them without null checks. The bit-rate hint, subtitle view and resize
 * operations get default bodies that do nothing or only log, so a concrete player overrides only
 * what it supports.
 */
package fi.lanrovia.hbx.mediaplayer

import android.content.Context
import android.util.Log
import android.widget.FrameLayout

import fi.lanrovia.hbx.mediaplayer.util.Security

abstract class LanroviaMediaPlayerBase : LanroviaMediaPlayer {

    /**
     * These fields are public vars that start at the matching shared no-op, and every setter below
     * swaps null back to that no-op, so calls such as mOnErrorListener.onError(what, extra) never
     * need a null check.
     */
    var mOnSeekCompleteListener: LanroviaMediaPlayer.OnSeekCompleteListener = dummyOnSeekCompleteListener
    var mOnCompletionListener: LanroviaMediaPlayer.OnCompletionListener = dummyOnCompletionListener
    var mOnErrorListener: LanroviaMediaPlayer.OnErrorListener = dummyOnErrorListener
    var mOnInfoListener: LanroviaMediaPlayer.OnInfoListener = dummyOnInfoListener
    var mOnPreparedListener: LanroviaMediaPlayer.OnPreparedListener = dummyOnPreparedListener
    var mOnBufferingUpdateListener: LanroviaMediaPlayer.OnBufferingUpdateListener = dummyOnBufferingUpdateListener
    var mOnVideoSizeChangedListener: LanroviaMediaPlayer.OnVideoSizeChangedListener = dummyOnVideoSizeChangedListener

    /**
     * Delegates to Security.getSerial and passes the context through unchanged, even when it is
     * null.
     */
    fun getPlayerSerial(context: Context?): String {
        return Security.getSerial(context)
    }

    override fun preferredPeakBitRate(bitsPerSecond: Int) {

    }

    /**
     * Only logs a warning under TAG, so the video layout is left as it is unless a subclass
     * overrides this.
     */
    override fun resizeVideo(x: Int, y: Int, w: Int, h: Int) {
        Log.w(TAG, "Resizevideo not implemented")
    }

    override fun setOnHBCompletionListener(l: LanroviaMediaPlayer.OnCompletionListener?) {
        // Passing null resets the field to the no-op, so a caller can detach its listener without
        // leaving the field null.
        mOnCompletionListener = l ?: dummyOnCompletionListener
    }

    override fun setOnBufferingUpdateListener( l: LanroviaMediaPlayer.OnBufferingUpdateListener?) {
        mOnBufferingUpdateListener = l ?: dummyOnBufferingUpdateListener
    }

    override fun setOnHBErrorListener(l: LanroviaMediaPlayer.OnErrorListener?) {
        mOnErrorListener = l ?: dummyOnErrorListener
    }

    override fun setOnHBInfoListener(l: LanroviaMediaPlayer.OnInfoListener?) {
        mOnInfoListener = l ?: dummyOnInfoListener
    }

    override fun setOnHBPreparedListener(l: LanroviaMediaPlayer.OnPreparedListener?) {
        mOnPreparedListener = l ?: dummyOnPreparedListener
    }

    override fun setOnHBSeekCompleteListener(l: LanroviaMediaPlayer.OnSeekCompleteListener?) {
        mOnSeekCompleteListener = l ?: dummyOnSeekCompleteListener
    }

    override fun setOnHBVideoSizeChangedListener(l: LanroviaMediaPlayer.OnVideoSizeChangedListener?) {
        mOnVideoSizeChangedListener = l ?: dummyOnVideoSizeChangedListener
    }

    override fun setSubtitleView(container: FrameLayout?) {}

    /**
     * The no-op listeners are companion vars shared by every instance; reassigning one changes the
     * fallback used by later null setter calls, while fields that already hold the old object keep
     * it.
     */
    companion object {
        private val TAG = "LanroviaMediaPlayerBase"
        var dummyOnSeekCompleteListener: LanroviaMediaPlayer.OnSeekCompleteListener = object: LanroviaMediaPlayer.OnSeekCompleteListener {
            override fun onSeekComplete() {}
        }
        var dummyOnCompletionListener: LanroviaMediaPlayer.OnCompletionListener = object: LanroviaMediaPlayer.OnCompletionListener {
            override fun onCompletion() {}
        }
        var dummyOnErrorListener: LanroviaMediaPlayer.OnErrorListener = object: LanroviaMediaPlayer.OnErrorListener {
            override fun onError(what: Int, extra: Int): Boolean {
                // Returning false reports the error as not handled.
                return false
            }

            override fun setErrorMessage(msg: String?) {}
        }
        var dummyOnInfoListener: LanroviaMediaPlayer.OnInfoListener = object: LanroviaMediaPlayer.OnInfoListener {
            override fun onInfo(what: Int, extra: Int): Boolean {
                // Returning false reports the info event as not handled.
                return false
            }
        }
        var dummyOnPreparedListener: LanroviaMediaPlayer.OnPreparedListener = object: LanroviaMediaPlayer.OnPreparedListener {
            override fun onPrepared() {}
        }
        var dummyOnBufferingUpdateListener: LanroviaMediaPlayer.OnBufferingUpdateListener = object: LanroviaMediaPlayer.OnBufferingUpdateListener {
            override fun onBufferingUpdate(percent: Int) {}
        }
        var dummyOnVideoSizeChangedListener: LanroviaMediaPlayer.OnVideoSizeChangedListener = object: LanroviaMediaPlayer.OnVideoSizeChangedListener {
            override fun onVideoSizeChanged(width: Int, height: Int) {}
        }
    }

}
