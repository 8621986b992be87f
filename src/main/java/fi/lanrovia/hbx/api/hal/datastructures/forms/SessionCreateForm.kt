/*
 * Session-creation form whose init clears any index the base class set to -1, so no option is
 * selected.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

class SessionCreateForm(formRR: ReadableRepresentation):
        IntentForm(fromReadableRepresentation(formRR)) {

    init {
        selectedOptionIndex = -1
    }
}
