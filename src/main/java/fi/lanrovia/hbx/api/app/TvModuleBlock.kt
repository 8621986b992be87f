/*
 * Koin module body that binds PlaybackStarterDelegateBase to one AndroidTvPlaybackStarterDelegate
 * built from the Koin-supplied Context; getDeviceSpecificModule picks this body on TV devices.
 */
package fi.lanrovia.hbx.api.app

import fi.lanrovia.hbx.api.client.tv.AndroidTvPlaybackStarterDelegate
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegateBase
import org.koin.core.module.Module

object TvModuleBlock : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        module.single<PlaybackStarterDelegateBase> {
            AndroidTvPlaybackStarterDelegate(
                context = get()
            )
        }
    }
}
