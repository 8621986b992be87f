/*
 * Serializable playback header that carries a starting position in milliseconds as a single Long.
 */
package fi.lanrovia.hbx.mediaplayer

import kotlinx.serialization.Serializable

@Serializable
data class InitialPositionMs(val value: Long) : PlaybackHeader() {
    override fun toString(): String {
        return "InitialPositionMs(value=$value)"
    }
}
