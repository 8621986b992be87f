/*
 * Creates media and radio player objects by reflection, using class names read from string
 * resources. Each factory tries one constructor signature, then a second, and logs reflective
 * failures. Any outcome that does not yield a LanroviaMediaPlayer becomes an
 * IllegalStateException, so callers get either a player or an exception, never null.
 */
package fi.lanrovia.hbx.mediaplayer.util

import android.content.Context
import android.util.Log
import android.view.SurfaceView
import fi.lanrovia.hbx.mediaplayer.LanroviaMediaPlayer
import fi.lanrovia.hbx.mediaplayer.R
import java.lang.reflect.InvocationTargetException

object PlayerHelper {

    private val TAG = PlayerHelper::class.java.simpleName

    fun createMediaPlayer(context: Context, surfaceView: SurfaceView?): LanroviaMediaPlayer {
        // A SurfaceView that already implements LanroviaMediaPlayer is returned as is, and no
        // reflection takes place.
        if (surfaceView is LanroviaMediaPlayer) {
            return surfaceView
        }

        var mediaPlayer: LanroviaMediaPlayer? = null
        try {
            val clz = Class.forName(context.getString(R.string.media_player_class))
            var instance: Any? = null
            try {
                // The (Context, SurfaceView) constructor is tried first, and surfaceView is passed
                // through even when it is null.
                instance = clz.getConstructor(Context::class.java, SurfaceView::class.java)
                    .newInstance(context, surfaceView)
            } catch (iae: NoSuchMethodException) {
                // Falls back to a Context-only constructor; if that is missing too, instance stays
                // null and the method ends in the exception below.
                try {
                    instance = clz.getConstructor(Context::class.java).newInstance(context)
                } catch (ignore: NoSuchMethodException) {
                    iae.printStackTrace()
                }
            }

            // An object of the wrong type is dropped, just like a failed construction.
            if (instance != null && instance is LanroviaMediaPlayer) {
                mediaPlayer = instance
            }

        } catch (e: ClassNotFoundException) {
            Log.w(TAG, e)
        } catch (e: IllegalAccessException) {
            Log.w(TAG, e)
        } catch (e: InstantiationException) {
            Log.w(TAG, e)
        } catch (e: InvocationTargetException) {
            Log.w(TAG, e)
        }

        if (mediaPlayer == null) {
            throw IllegalStateException("Unable to initialize MediaPlayer")
        }

        return mediaPlayer
    }

    /**
     * Follows the same pattern for the radio class: no-argument constructor first, then (Context,
     * boolean) with true; there is no SurfaceView shortcut.
     */
    fun createRadioPlayer(context: Context): LanroviaMediaPlayer {
        var mediaPlayer: LanroviaMediaPlayer? = null
        try {
            val clz = Class.forName(context.getString(R.string.radio_player_class))
            var instance: Any? = null
            try {
                instance = clz.getConstructor().newInstance()
            } catch (iae: NoSuchMethodException) {
                try {
                    // Boolean::class.java is the primitive boolean type, so only a constructor
                    // declared with a primitive boolean parameter matches.
                    instance = clz.getConstructor(Context::class.java, Boolean::class.java).newInstance(context, true)
                } catch (ignore: NoSuchMethodException) {
                    iae.printStackTrace()
                }
            }

            if (instance is LanroviaMediaPlayer) {
                mediaPlayer = instance
            }
        } catch (e: ClassNotFoundException) {
            Log.w(TAG, e)
        } catch (e: IllegalAccessException) {
            Log.w(TAG, e)
        } catch (e: InstantiationException) {
            Log.w(TAG, e)
        } catch (e: InvocationTargetException) {
            Log.w(TAG, e)
        }

        if (mediaPlayer == null) {
            throw IllegalStateException("Unable to initialize MediaPlayer")
        }

        return mediaPlayer
    }
}
