package fi.lanrovia.hbx.mediaplayer

import kotlinx.serialization.json.Json

/**
 * Accepts nonstandard JSON syntax and skips unknown keys instead of failing.
 */
internal val json = Json {
    isLenient = true
    ignoreUnknownKeys = true
}
