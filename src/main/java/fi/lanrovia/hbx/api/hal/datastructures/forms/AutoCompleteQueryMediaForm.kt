/*
 * Builds the JSON body of an auto-complete query from the mutable profile and complete properties,
 * which callers set before calling toFormString.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import com.fasterxml.jackson.core.JsonProcessingException
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.JsonHelper

/**
 * Media auto-complete query, sent as JSON with the profile and the text to complete.
 */
class AutoCompleteQueryMediaForm (formRR: ReadableRepresentation):
        IntentForm(fromReadableRepresentation(formRR)) {

    companion object {
        const val PROFILE_KEY = "profile"
        const val COMPLETE_KEY = "complete"
    }

    /**
     * Profile sent when the caller sets none.
     */
    var profile: String = "pr vd"
    var complete: String = ""

    override fun toFormString(): String? {
        val map = mapOf(
            PROFILE_KEY to profile,
            COMPLETE_KEY to complete
        )
        // The validation result is ignored, so the body is sent either way.
        validateFormData(map)
        val mapper = JsonHelper.objectMapper!!
        return try {
            mapper.writeValueAsString(map)
        } catch (e: JsonProcessingException) {
            e.printStackTrace()
            ""
        }
    }
}
