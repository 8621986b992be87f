package fi.lanrovia.hbx.mediaplayer

import kotlinx.serialization.Serializable

/**
 * Playback specific parameter with a Long value
 */
@Serializable
data class PlaybackParamLong(
    val key: String,
    val value: Long,
) : PlaybackHeader()
