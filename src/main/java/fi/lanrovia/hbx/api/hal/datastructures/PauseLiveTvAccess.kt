/*
 * Reads one optional setting from the resource's pause entry and exposes it as a Joda Duration.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import org.joda.time.Duration
import org.joda.time.Period

class PauseLiveTvAccess(halResource: ReadableRepresentation)
    : Access(halResource)
{
    /**
     * Null when the pause entry or the key is absent; an ISO-8601 period such as "PT30M" becomes
     * 30 minutes.
     */
    val longPlaylistTimeshiftMinDuration : Duration? =
        halResource.getValue(HAL_KEY_PAUSE, null)
            ?.let { pause -> asMapOfType<String, String>(pause) }
            ?.get("longPlaylistTimeshiftMinDuration")
            ?.let { Period.parse(it).toStandardDuration() }

    companion object {
        const val PROFILE_STRING   = "http://api.hbx.fi/a/xrtv/profiles/access/record/pauselivetv/"
        const val HAL_KEY_PAUSE = "pause"
    }
}
