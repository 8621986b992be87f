/*
 * Koin module body that binds PlaybackStarterDelegateBase to a single PlaybackStarterDelegate,
 * built from the Context Koin supplies.
 */
package fi.lanrovia.hbx.api.app

import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegateBase
import org.koin.core.module.Module

object MobileModuleBlock : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        module.single<PlaybackStarterDelegateBase> {
            PlaybackStarterDelegate(
                context = get()
            )
        }
    }
}
