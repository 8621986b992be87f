/*
 * Builds a playback session from a HAL representation by parsing its position into a Duration and
 * turning one embedded media resource into a Media object.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import org.joda.time.Duration
import org.joda.time.Period

class Session(sessionRR: ReadableRepresentation) : HalResource(sessionRR) {

    val position: Duration

    val media : Media?

    init {
        val nameAsString = sessionRR.getValue(HAL_KEY_NAME) as String

        // The position text is read as an ISO-8601 period, so PT1M30S becomes a 90-second
        // duration.
        position = Period.parse(sessionRR.getValue(HAL_KEY_POSITION) as String?).toStandardDuration()

        val mediaRepresentations = sessionRR.getResourcesByRel(HAL_KEY_MEDIA_VOD) +
                sessionRR.getResourcesByRel(HAl_KEY_MEDIA_RECORDING)
        // VOD resources come before recordings in the list, so a VOD wins when both exist; with
        // neither, media stays null.
        val mediaRR = mediaRepresentations.firstOrNull()
        media = mediaRR?.let { HalObjectInstantiator.getObjectFromReadableRepresentation(it) as Media? }
    }

    companion object {
        const val HAL_KEY_NAME = "name"
        const val HAL_KEY_POSITION = "position"
        const val HAL_KEY_MEDIA_VOD = "xrtv:media-vod"
        const val HAl_KEY_MEDIA_RECORDING = "xrtv:media-recording"

        const val PROFILE_STRING = "http://api.hbx.fi/a/xrtv/profiles/session/clip/"
    }
}
