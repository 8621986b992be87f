package config

import fi.lanrovia.hbx.api.app.LanroviaMobileApplication
import fi.lanrovia.hbx.api.app.di.appModule
import fi.lanrovia.hbx.api.app.di.debugModule
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.fragment.koin.fragmentFactory
import org.koin.core.KoinApplication

/**
 * The Koin start-up of the app: the Application as the Android context, the fragment factory
 * (screens that call setupKoinFragmentFactory build their fragments through Koin), then the app,
 * debug and device modules. Used by startKoin in onCreate and again by restartKoin.
 */
class KoinAppConfig(private val app: LanroviaMobileApplication) : Function1<KoinApplication, Unit> {
    override fun invoke(koinApplication: KoinApplication) {
        koinApplication.androidContext(app)
        koinApplication.fragmentFactory()
        koinApplication.modules(appModule, debugModule, app.getDeviceSpecificModule())
    }
}
