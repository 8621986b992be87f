package fi.lanrovia.hbx.api.hal.datastructures.forms

import com.fasterxml.jackson.core.JsonProcessingException
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.JsonHelper
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia

/**
 * Deletes recording subscriptions by the recordings they produced; the body is sent as JSON.
 */
class DeleteRecordSubscriptionsByRecordingsForm (formRR: ReadableRepresentation):
        IntentForm(fromReadableRepresentation(formRR)) {

    private var programHrefs: List<Map<String, String>> = emptyList()

    public override fun clone(): Any {
        return super.clone()
    }

    fun getProgramHrefList(): List<Map<String, String>> {
        return programHrefs
    }

    fun setProgramList(programList:List<ProgramMedia>) {
        // Recordings without a resource link href are dropped, so the list can be empty or shorter
        // than the input.
        programHrefs = programList.mapNotNull { program ->
            program.resourceLink?.href?.let { mapOf("href" to it) }
        }
    }

    /**
     * Keeps the template's "@match-links" entries that have string keys and non-null values,
     * and adds the selected recordings under "xrtv:media-recording" as a list of {"href": ...}.
     */
    override fun toFormString(): String? {
        // A missing or non-map "@match-links" entry becomes an empty map. Entries with non-string
        // keys or null values are discarded.
        val matchLinks = if (formData.template["@match-links"] is Map<*, *>) {
            (formData.template["@match-links"] as Map<*, *>)
                    .filter { it.key is String && it.value != null }
                    .toMutableMap()
        } else {
             LinkedHashMap<Any?, Any?>()
        }
        // This replaces any "xrtv:media-recording" entry that came from the template.
        matchLinks["xrtv:media-recording"] = programHrefs
        val map = mapOf("@match-links" to matchLinks.toMap())

        // The validation result is ignored.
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
