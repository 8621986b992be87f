/*
 * Checks the query-builder JSON that MediaQueryFilter.toString writes. The test parses it with
 * Jackson into plain maps and compares the list under query.terms with maps built by term. Terms
 * appear in the order of the calls that add them, but the order term comes first even when it is
 * set last. Limit and view sit at the top level beside query.
 */
package fi.lanrovia.hbx.api.hal.data.filter

import android.app.Application
import com.fasterxml.jackson.databind.ObjectMapper
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * C2: the query-builder JSON that MediaQueryFilter writes for queries the app makes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaQueryFilterTermsTest {

    /**
     * Parses the filter's text into nested maps and lists. Values written as strings stay strings,
     * which is why the limit is compared with "20".
     */
    private fun json(filter: MediaQueryFilter): Map<*, *> = ObjectMapper().readValue(filter.toString(), Map::class.java)

    private fun terms(filter: MediaQueryFilter) = (json(filter)["query"] as Map<*, *>)["terms"]

    /**
     * Builds one expected term. logic is left out, not set to null, when none is given, because
     * map equality compares the pairs and ignores key order.
     */
    private fun term(type: String, term: String, logic: String? = null) =
        if (logic == null) mapOf("type" to type, "term" to term) else mapOf("type" to type, "term" to term, "logic" to logic)

    @Test
    fun tvChannelsOfTheDevice() {
        // EPGRepository.fetchDeviceChannels("tv") with server-side listed channels
        val filter = MediaQueryFilter()
            .setView(MediaQueryFilter.MediaView.PARTIAL)
            .setLimit(20)
            .setProfile(MediaProfileTerm.CHANNEL)
            .setChannelTypeTerm("tv", "must")
            .addTerm(ChannelListTerm.LISTED, Logic.SHOULD)
            .addTerm(ChannelListTerm.PERSONAL, Logic.SHOULD)
        // The profile set with setProfile comes before the channel-type term.
        // setChannelTypeTerm("tv", "must") carries its logic into the term.
        assertEquals(listOf(term("profile", "ch"), term("channel-type", "tv", "must"),
            term("channel-list", "listed", "should"), term("channel-list", "personal", "should")), terms(filter))
        assertEquals("20", json(filter)["limit"])
        assertEquals("partial", json(filter)["view"])
    }

    @Test
    fun programsNowAndOfOneDay() {
        // ProgramLoader FETCH_PROGRAMS_FOR_NOW with a time, and FETCH_PROGRAMS_FOR_DATE
        val now = MediaQueryFilter().apply { setChannelStringsTerm(listOf("ch-1", "ch-2")) }
            .addTerm(OngoingTerm.of(DateTime(1700000000000L)))
            .addTerm(OngoingLimitTerm.of(2, 0))
        // The channel ids are joined with a space. The ongoing term holds the epoch milliseconds,
        // and the ongoing-limit term joins its two numbers with a space, as "2 0".
        assertEquals(listOf(term("channel", "ch-1 ch-2"), term("ongoing", "1700000000000"), term("ongoing-limit", "2 0")), terms(now))

        val day = MediaQueryFilter().apply { setDayFilter(DateTime(2024, 3, 5, 15, 30, DateTimeZone.UTC)) }
        // Given 15:30 UTC on 5 March 2024, setDayFilter writes the range from that day's midnight,
        // 1709596800000, to the next, 1709683200000, which is exactly 86,400,000 ms later.
        assertEquals(listOf(term("start-interval", "1709596800000 1709683200000")), terms(day))
    }

    @Test
    fun moviesAndSearchWithOrderFirst() {
        // MovieActivity / VodGridFragment filters, SearchPagerAdapter's channel type; order goes first
        val filter = MediaQueryFilter()
            .addProfile(MediaProfileTerm.VIDEO_ON_DEMAND)
            .addTerm(CategoryTerm.of(listOf("ct-1", "ct-2")), Logic.SHOULD)
            .addTerm(ProviderTerm.of(arrayOf("pv-3")))
            .addTerm(SearchTerm.of("star"), Logic.SHOULD)
            .addTerm(AccessTerm.VOD, Logic.SHOULD)
            .addTerm(ChannelTypeTerm.TV)
            .setOrderByTerm("latest")
        // setOrderByTerm is called last, yet its term comes first. The rest follow in call order,
        // with the category ids joined by a space.
        assertEquals(listOf(term("order", "latest"), term("profile", "vd"), term("category", "ct-1 ct-2", "should"),
            term("provider", "pv-3"), term("search", "star", "should"), term("access", "vod", "should"),
            term("channel-type", "tv")), terms(filter))
    }
}
