/*
 * Differs from IntentForm only by preselecting the first option on construction.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

class CastIntentForm(formRR: ReadableRepresentation) : IntentForm(fromReadableRepresentation(formRR)) {
    init {
        selectedOptionIndex = 0
    }
}
