/*
 * Registers kotlinx.serialization JSON with Ktor content negotiation, using the library's default
 * Json settings.
 */
package fi.lanrovia.hbx.api.app.di

import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json

object JsonContentNegotiationConfigurer : (ContentNegotiation.Config) -> Unit {
    override fun invoke(config: ContentNegotiation.Config) {
        config.json()
    }
}
