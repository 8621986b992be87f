/*
 * An Access that also reads an optional catchup window from the catchup property map.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import org.joda.time.Duration
import org.joda.time.Period

class CatchupAccess(halResource: ReadableRepresentation) : Access(halResource) {
    companion object {
        const val PROFILE_STRING = "http://api.hbx.fi/a/xrtv/profiles/access/record/catchup/"
        const val HAL_KEY_CATCHUP = "catchup"
        const val HAL_KEY_DURATION = "duration"
    }

    val duration: Duration?

    init {
        val catchupMap =
            halResource.getValue(HAL_KEY_CATCHUP, null)
        // The window is null when the catchup value or its duration entry is missing. Entries
        // whose key or value is not a string are dropped first.
        duration = if (catchupMap != null) {
            // A value that is not a map counts as an empty one
            val durationMap = (catchupMap as? Map<*, *>)?.filter { it.key is String && it.value is String } ?: emptyMap()
            val durationStringValue = durationMap[HAL_KEY_DURATION] as String?
            if (durationStringValue != null) {
                // The duration is an ISO-8601 period; for example, "P7D" gives seven days.
                val period: Period = Period.parse(durationStringValue)
                period.toStandardDuration()
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Whole days of the window, or -1 when there is none; for example, "PT36H" gives 1.
     */
    val days: Int get() {
        return duration?.toStandardDays()?.days ?: -1
    }
}
