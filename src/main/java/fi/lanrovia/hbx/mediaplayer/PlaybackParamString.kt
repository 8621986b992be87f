package fi.lanrovia.hbx.mediaplayer

import kotlinx.serialization.Serializable

/**
 * Playback specific parameter with a String value
 */
@Serializable
data class PlaybackParamString(
    val key: String,
    val value: String,
) : PlaybackHeader()
