package fi.lanrovia.hbx.api.client.util

import java.time.DateTimeException
import java.time.Instant
import java.time.ZoneId
import java.time.zone.ZoneRules
import java.util.concurrent.ConcurrentHashMap
import org.joda.time.DateTimeZone
import org.joda.time.tz.Provider

/**
 * Joda zone provider named by DateTimeZoneInitializer. Zones are read from the platform's time
 * zone rules when first asked for, so no zone data is loaded at start.
 */
class FastDateTimeZoneProvider : Provider {
    private val zones = ConcurrentHashMap<String, DateTimeZone>()

    override fun getAvailableIDs(): Set<String> = ZoneId.getAvailableZoneIds() + "UTC"

    override fun getZone(id: String?): DateTimeZone? {
        if (id == null) return null
        if (id == "UTC") return DateTimeZone.UTC
        return zones[id] ?: try {
            PlatformZone(id, ZoneId.of(id).rules).also { zones[id] = it }
        } catch (e: DateTimeException) {
            null
        }
    }

    private class PlatformZone(id: String, private val rules: ZoneRules) : DateTimeZone(id) {
        override fun getNameKey(instant: Long): String? = null

        override fun getOffset(instant: Long): Int =
            rules.getOffset(Instant.ofEpochMilli(instant)).totalSeconds * 1000

        override fun getStandardOffset(instant: Long): Int =
            rules.getStandardOffset(Instant.ofEpochMilli(instant)).totalSeconds * 1000

        override fun isFixed(): Boolean = rules.isFixedOffset

        override fun nextTransition(instant: Long): Long =
            rules.nextTransition(Instant.ofEpochMilli(instant))?.instant?.toEpochMilli() ?: instant

        // Joda's previous transition is the last millisecond before the change.
        override fun previousTransition(instant: Long): Long =
            rules.previousTransition(Instant.ofEpochMilli(instant))?.instant?.toEpochMilli()?.minus(1) ?: instant

        override fun equals(other: Any?): Boolean = other is PlatformZone && other.id == id

        override fun hashCode(): Int = id.hashCode()
    }
}
