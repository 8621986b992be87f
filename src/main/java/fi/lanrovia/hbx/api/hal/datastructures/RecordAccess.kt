/*
 * Reads a recording access resource and its limit map, builds an NPVRLimit from that map on first
 * use, and reports whether recording capacity is almost full or full by comparing used against
 * maximum count, time and space.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

class RecordAccess(halResource: ReadableRepresentation) : Access(halResource) {
    companion object {
        const val PROFILE_STRING_RECORD = "http://api.hbx.fi/a/xrtv/profiles/access/record/"
    }

    private val limit: Map<String, Any>


    init {
        // A non-map limit becomes an empty map; string keys with non-null values are kept.
        limit = halResource.getValue("limit", emptyMap<String, Any>()).let {
            when(it) {
                is Map<*, *> -> it.filterKeys { it is String }.filterValues { it != null } as Map<String, Any>
                else -> emptyMap()
            }
        }
    }

    private val npvrLimit: NPVRLimit by lazy { NPVRLimit.from(limit) }


    fun isAlmostFull() : Boolean {
        with (npvrLimit) {

            val usageCountRatio = usedCount / maxCount
            val usageTimeRatio  = usedTime  / maxTime
            val usageSpaceRatio = usedSpace / maxSpace

            val usageRatios = listOf(usageCountRatio, usageTimeRatio, usageSpaceRatio)

            // When the largest used value is zero, nothing is reported as almost full.
            if ((listOf(usedCount, usedTime, usedSpace).maxOrNull() ?: 0.0) == 0.0) return false

            if ((maxCount - usedCount) < 3.0) {
                return true
            }
            // For example maxTime 36000 and usedTime 33000 leave 3000, below 3600, so this returns
            // true.
            if ((maxTime - usedTime) < 3600.0) {
                return true
            }

            if ((usageRatios.maxOrNull() ?: 0.0) > 0.95) {
                return true
            }
        }

        return false
    }

    fun isFull() : Boolean {
        with (npvrLimit) {
            if ((listOf(usedCount, usedTime, usedSpace).maxOrNull() ?: 0.0) == 0.0) return false

            if (usedCount >= maxCount) return true
            // Remaining time under 300 or remaining space under 100000000 counts as full.
            if ((maxTime - usedTime) < 5 * 60.0) return true
            if ((maxSpace - usedSpace) < 100000000) return true
        }
        return false
    }

}
