package fi.lanrovia.hbx.mediaplayer

import android.os.Bundle
import kotlin.reflect.KProperty

// Reads the bundle entry stored under the delegated property's name.
@Suppress("UNCHECKED_CAST")
inline operator fun <V, V1: V> Bundle.getValue( thisRef: Any?,  property: KProperty<*>): V1 {
    // Unchecked cast: a missing key gives null, and a wrong type fails where used.
    return get(property.name) as V1
}

/**
 * One entry of [PlaybackHeaders]: a value the app hands to the player with a stream (content
 * protection, preferred languages, start position, plain parameters).
 */
@kotlinx.serialization.Serializable
sealed class PlaybackHeader
