/*
 * Pairs a string key with a boolean value as a serializable PlaybackHeader subtype.
 */
package fi.lanrovia.hbx.mediaplayer

import kotlinx.serialization.SerialName

@kotlinx.serialization.Serializable
data class PlaybackParamBoolean (
    val key: String,
    @SerialName("boolean")
    val boolean: Boolean
): PlaybackHeader() {
}
