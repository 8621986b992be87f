/*
 * Assembles the Ktor client setup: the OkHttp engine is tuned through EngineConfigurer, JSON
 * content negotiation is installed, and an on-disk response cache is added.
 */
package fi.lanrovia.hbx.api.app.di

import android.content.Context
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttpConfig
import io.ktor.client.plugins.cache.HttpCache
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation

class HttpClientConfigurer(private val context: Context) : (HttpClientConfig<OkHttpConfig>) -> Unit {
    override fun invoke(config: HttpClientConfig<OkHttpConfig>) {
        config.engine(EngineConfigurer)
        config.install(ContentNegotiation, JsonContentNegotiationConfigurer)
        // The Context is used here only so HttpCacheConfigurer can find the app cache directory.
        config.install(HttpCache, HttpCacheConfigurer(context))
    }
}
