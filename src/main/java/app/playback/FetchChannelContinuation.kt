/*
 * Holds the suspended state of the controller's fetchChannel call. Its fields carry values across
 * a suspension, and label marks where execution resumes. When resumed, invokeSuspend stores the
 * result, sets the top bit of label, and calls fetchChannel again with this object as its
 * continuation.
 */
package app.playback

import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

private class FetchChannelContinuation(
    private val controller2: LanroviaPlaybackController,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    /**
     * controller and channelMedia are never set or read here; they exist for fetchChannel to save
     * and restore.
     */
    var controller: LanroviaPlaybackController? = null
    var channelMedia: ChannelMedia? = null
    var result: Any? = null
    /**
     * Only invokeSuspend changes label here, by setting its sign bit. The remaining bits are left
     * as fetchChannel wrote them.
     */
    var label = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Flags this frame as resumed before re-entering the suspend function
        label =
            label or java.lang.Integer.MIN_VALUE
        return controller2.fetchChannel(null, this)
    }
}
