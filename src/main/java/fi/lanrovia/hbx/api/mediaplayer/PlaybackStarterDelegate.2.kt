package fi.lanrovia.hbx.api.mediaplayer

import androidx.lifecycle.LifecycleCoroutineScope

import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia

/**
 * The block waits until the lifecycle is at least CREATED and is suspended while it drops below.
 * The returned Job can cancel the request.
 */
fun LifecycleCoroutineScope.createPlaybackIntent(
    playbackStarter: PlaybackStarterDelegateBase,
    channel: ChannelMedia
) = launchWhenCreated {
    playbackStarter.createPlaybackIntent(channel)
}

fun LifecycleCoroutineScope.createPlaybackIntent(
    playbackStarter: PlaybackStarterDelegateBase,
    media: ProgramMedia
) = launchWhenCreated {
    // Here this is the launched coroutine's scope, so each call passes its own coroutine's hash
    // code. The channel overload passes none.
    playbackStarter.createPlaybackIntent(media, this.hashCode())
}

fun LifecycleCoroutineScope.createPlaybackIntent(
    playbackStarter: PlaybackStarterDelegateBase,
    media: RecordingProgramMedia
) = launchWhenCreated {
    playbackStarter.createPlaybackIntent(media, this.hashCode())
}

fun LifecycleCoroutineScope.createPlaybackIntent(
    playbackStarter: PlaybackStarterDelegateBase,
    media: VodMedia
) = launchWhenCreated {
    playbackStarter.createPlaybackIntent(media, this.hashCode())
}

fun LifecycleCoroutineScope.createTrailerPlaybackIntent(
    playbackStarter: PlaybackStarterDelegateBase,
    media: VodMedia
) = launchWhenCreated {
    playbackStarter.createTrailerPlaybackIntent(media, this.hashCode())
}
