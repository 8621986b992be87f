package fi.lanrovia.hbx.mediaplayer

import kotlinx.serialization.json.Json

/**
 * Accepts nonstandard JSON syntax and skips unknown keys instead of failing.
 */
internal val json = Json {
    isLenient = true
    ignoreUnknownKeys = true
}

/**
 * The same settings as [json], as a builder action for `Json { }`.
 */
object JsonConfigurer : (kotlinx.serialization.json.JsonBuilder) -> Unit {
    override fun invoke(builder: kotlinx.serialization.json.JsonBuilder) {
        builder.isLenient = true
        builder.ignoreUnknownKeys = true
    }
}
