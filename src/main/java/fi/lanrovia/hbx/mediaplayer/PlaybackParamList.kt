/*
 * Pairs a string key with a list of strings as a serializable PlaybackHeader subtype.
 */
package fi.lanrovia.hbx.mediaplayer

import kotlinx.serialization.SerialName

@kotlinx.serialization.Serializable
data class PlaybackParamList (
    val key: String,
    @SerialName("list")
    val list: List<String>
): PlaybackHeader() {

}
