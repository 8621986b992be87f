/*
 * Parental control form whose single option key is maxAgeRating. setEnabled stores the enabled
 * flag among the form's properties through setPropertyValue.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

class SetParentalControlForm(formRR: ReadableRepresentation):
        IntentForm(fromReadableRepresentation(formRR)) {

    override val singleOptionsKey: String
        get() = PROPERTY_MAX_AGE_RATING

    companion object {
        const val PROPERTY_MAX_AGE_RATING = "maxAgeRating"
        const val PROPERTY_ENABLED = "enabled"
    }

    fun setEnabled(enabled: Boolean) {
        setPropertyValue(PROPERTY_ENABLED, enabled)
    }

}
