/*
 * Points the Ktor HTTP cache's private storage at a "ktor" directory under the app's cache folder,
 * so cached responses are kept on disk.
 */
package fi.lanrovia.hbx.api.app.di

import android.content.Context
import io.ktor.client.plugins.cache.HttpCache
import io.ktor.client.plugins.cache.storage.FileStorage
import java.io.File

class HttpCacheConfigurer(private val context: Context) : (HttpCache.Config) -> Unit {
    override fun invoke(config: HttpCache.Config) {
        config.privateStorage(FileStorage(File(context.cacheDir, "ktor")))
    }
}
