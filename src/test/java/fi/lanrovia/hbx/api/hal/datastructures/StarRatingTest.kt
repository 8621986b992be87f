/*
 * Checks that StarRating reads value, step and system from a halbuilder HAL JSON representation.
 * When those properties are missing, value falls back to zero and system to an empty string.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.json.JsonRepresentationFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.StringReader
import java.math.BigDecimal

class StarRatingTest {
    private fun read(json: String) =
        JsonRepresentationFactory().readRepresentation("application/hal+json", StringReader(json))

    @Test
    fun readsTheScaleAndFallsBackToZeroForMissingValues() {
        val rating = StarRating(read("""{"_links":{"self":{"href":"/r/1","profile":"${StarRating.PROFILE_STRING}"}},
            "max":"5","min":"0","step":"0.5","value":"3.5","system":"imdb"}"""))
        // The strings are read as BigDecimal, whose equals also compares scale, so "3.5" must come
        // back with scale 1.
        assertEquals(BigDecimal("3.5"), rating.value)
        assertEquals(BigDecimal("0.5"), rating.step)
        assertEquals("imdb", rating.system)

        val empty = StarRating(read("""{"_links":{"self":{"href":"/r/2"}},"max":"10"}"""))
        assertEquals(BigDecimal("0"), empty.value)
        assertEquals("", empty.system)
    }
}
