/*
 * Creates a LanroviaMediaPlayer for Koin, using a Context from the scope and a playback controller
 * and SurfaceView from the caller's parameters. The player is built on the surface and
 * initialized. The single controller is then registered as its prepared, completion, error, info,
 * buffering and seek-complete listener.
 */
package fi.lanrovia.hbx.api.app.di

import android.content.Context
import android.view.SurfaceView
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import fi.lanrovia.hbx.mediaplayer.LanroviaMediaPlayer
import fi.lanrovia.hbx.mediaplayer.util.PlayerHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object LanroviaMediaPlayerFactory : Function2<Scope, ParametersHolder, LanroviaMediaPlayer> {

    override fun invoke(p1: Scope, p2: ParametersHolder): LanroviaMediaPlayer {
        // Parameters are read by position, so callers must pass the playback controller first and
        // the SurfaceView second.
        val playbackController: LanroviaPlaybackController = p2.component1()
        val surfaceView: SurfaceView = p2.component2()

        return PlayerHelper.createMediaPlayer(p1.get<Context>(), surfaceView)
            .apply {
                // Initialization runs before the listeners are attached, all within one apply
                // block on the new player.
                initMediaPlayer(p1.get<Context>())
                setOnHBPreparedListener(playbackController)
                setOnHBCompletionListener(playbackController)
                setOnHBErrorListener(playbackController)
                setOnHBInfoListener(playbackController)
                setOnBufferingUpdateListener(playbackController)
                setOnHBSeekCompleteListener(playbackController)
            }
    }
}
