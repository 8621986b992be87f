package cache

import com.googlecode.concurrentlinkedhashmap.Weigher
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import org.joda.time.DateTime

/**
 * Weighs a cached channel day by the programs the channel holds for that day (at least 1, as the
 * map requires).
 */
class ProgramCountWeigher : Weigher<ChannelMediaRepository.StateHolder> {
    override fun weightOf(value: ChannelMediaRepository.StateHolder): Int {
        val start = DateTime(value.startTimeMs)
        return maxOf(1, value.channel.getProgramsBetween(start, start.plusDays(1)).size)
    }
}
