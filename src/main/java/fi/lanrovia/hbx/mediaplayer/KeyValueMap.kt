/*
 * Carries a string-to-string map as one serializable kind of PlaybackHeader.
 */
package fi.lanrovia.hbx.mediaplayer

import kotlinx.serialization.Serializable

@Serializable
data class KeyValueMap (val map : Map<String,String>):PlaybackHeader() {
}
