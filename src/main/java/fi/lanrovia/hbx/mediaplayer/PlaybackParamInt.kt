/*
 * Pairs a string key with an integer value as a serializable PlaybackHeader subtype.
 */
package fi.lanrovia.hbx.mediaplayer

import kotlinx.serialization.SerialName

@kotlinx.serialization.Serializable
data class PlaybackParamInt (
    val key: String,
    @SerialName("value")
    val value: Int
): PlaybackHeader() {
}
