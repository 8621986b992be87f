package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import java.math.BigDecimal

/**
 * Represents a star rating. It can be used regardless of the scale range (max, min, step) used and the system name.
 */
class StarRating(ratingRR: ReadableRepresentation) : HalResource(ratingRR) {

    val max: BigDecimal
    val min: BigDecimal
    val step: BigDecimal
    /**
     * Zero if no value was provided
     */
    val value: BigDecimal
    /**
     * A string representing the rating system for the rating, empty if none was provided.
     */
    val system: String


    /**
     * A missing key falls back to "0" (or "" for the system) instead of failing. A present value
     * that is not a String fails the cast, and a non-numeric string throws NumberFormatException.
     */
    init {
        val properties = ratingRR.properties
        max = BigDecimal( (properties.get(MAX_KEY) ?: "0") as String)
        min = BigDecimal( (properties.get(MIN_KEY) ?: "0") as String)
        step = BigDecimal( (properties.get(STEP_KEY) ?: "0") as String)
        value = BigDecimal( (properties.get(VALUE_KEY) ?: "0") as String)
        system = (properties.get(SYSTEM_KEY) ?: "") as String
    }



    companion object {
        const val MAX_KEY = "max"
        const val MIN_KEY = "min"
        const val STEP_KEY = "step"
        const val VALUE_KEY = "value"
        const val SYSTEM_KEY = "system"

        const val PROFILE_STRING = "http://api.hbx.fi/a/xrtv/profiles/rating/star/"

    }
}
