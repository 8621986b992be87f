/*
 * Form that preselects the first option on construction and overrides the single-options key with
 * "device".
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

class CastCredentialsForm (formRR: ReadableRepresentation):
        IntentForm(fromReadableRepresentation(formRR)) {

    init {
        selectedOptionIndex = 0
    }

    override val singleOptionsKey: String get() {
        return "device"
    }
}
