/*
 * Reads an automatic-recording access resource and turns its duration into a Joda Duration,
 * accepting either an ISO-8601 period or a plain count of seconds.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import org.joda.time.Duration
import org.joda.time.Period

class ReTVAccess(halResource: ReadableRepresentation) : Access(halResource) {

    companion object {
        const val PROFILE_STRING = "http://api.hbx.fi/a/xrtv/profiles/access/record/auto/"
    }
    val duration : Duration?

    init {

        // Prefers the autorec value and falls back to autorecordable when the first is absent.
        val autorecordable = listOfNotNull(halResource.getValue("autorec", null),
                                    halResource.getValue("autorecordable", null))
            .firstOrNull()

        // Anything that is not a map yields an empty map; only string keys with string values are
        // kept.
        val filteredMap = when (autorecordable) {
            is Map<*, *> -> autorecordable.filterKeys { it is String }.filterValues { it is String } as Map<String, String>?
            else -> emptyMap<String, String>()
        }

        val durationString = filteredMap?.get("duration")
        var _duration : Duration? = null
        if (durationString != null) {
            try {
                // For example PT2H parses to a two-hour period, giving a duration of 7200 seconds;
                // 3600 is not ISO, so it goes to the catch and becomes 3600 seconds.
                val period = if (durationString != null) Period.parse(durationString) else null
                _duration = period?.toStandardDuration()
            } catch (e : IllegalArgumentException) {
                // Not an ISO period, treat the value as a number of seconds
                val periodInt = Integer.parseInt(durationString)
                _duration = if (durationString != null) Period.seconds(periodInt)?.toStandardDuration() else null
            }

        }
        duration = _duration

    }


}
