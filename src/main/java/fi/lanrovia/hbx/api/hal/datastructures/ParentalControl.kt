/*
 * Reads parental-control settings from a HAL representation once, at construction: the enabled
 * flag, the maximum age rating and an optional edit form.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.datastructures.forms.SetParentalControlForm

class ParentalControl(parentalControlRR: ReadableRepresentation) : HalResource(parentalControlRR) {
    /**
     * The value is cast to String, so it must arrive as text. toBoolean is true only for "true",
     * ignoring case, so any other text means disabled.
     */
    val enabled: Boolean =  (parentalControlRR.getValue("enabled", "false") as String).toBoolean()
    /**
     * An absent rating becomes "2147483647" as text.
     */
    val maxAgeRating: String =  parentalControlRR.getValue("maxAgeRating", Int.MAX_VALUE.toString()).toString()
    /**
     * Only the first embedded edit-form resource is kept, and the value is null when none exists.
     */
    val editForm: SetParentalControlForm? =
        parentalControlRR.getResourcesByRel("edit-form").map { SetParentalControlForm(it) }.firstOrNull()

    companion object {
        const val HAL_KEY_ENABLED = "enabled"
        const val HAL_KEY_MAX_AGE_RATING = "maxAgeRating"
        const val PROFILE_STRING = "http://api.tvservice.example/a/xrtv/profiles/parental-control/dv/"
        const val XRTV_PARENTAL_CONTROL = "xrtv:parental-control"
    }
}
