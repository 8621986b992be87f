/*
 * Configures the Ktor OkHttp engine by passing its OkHttpClient builder to
 * FollowRedirectsConfigurer.
 */
package fi.lanrovia.hbx.api.app.di

import io.ktor.client.engine.okhttp.OkHttpConfig

object EngineConfigurer : (OkHttpConfig) -> Unit {
    override fun invoke(config: OkHttpConfig) {
        config.config(FollowRedirectsConfigurer)
    }
}
