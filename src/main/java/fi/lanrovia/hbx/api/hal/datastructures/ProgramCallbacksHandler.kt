package fi.lanrovia.hbx.api.hal.datastructures

import android.view.View

/**
 * It catches the actions in the current program list and passes them to next level. This makes
 * current program fragment generic.
 */
class ProgramCallbacksHandler {

    /**
     * The program list forwards play, details and bucket actions to whoever implements this.
     */
    interface ProgramCallbacks {
        fun onItemPlay(mediaItem: Media)
        fun onItemDetailsSelected(v: View, mediaItem: Media)
        fun onRemoveBucket(mediaBucket: MediaBucket<out Media>)
        fun onOpenBucket(mediaBucket: MediaBucket<out Media>)
    }
}
