/*
 * Serves bookmark, extend and expire session forms. The form type is worked out from the type
 * string once at construction, and it decides which caller-set values toFormString requires.
 * Position and length are kept as strings and written over the template keys of the same name
 * before the map becomes JSON.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import android.util.Log
import com.fasterxml.jackson.core.JsonProcessingException
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.JsonHelper

class SessionForm(formRR: ReadableRepresentation):
        IntentForm(fromReadableRepresentation(formRR)) {

    private var position: String? = null
    private var length: String? = null
    /**
     * 0 means unknown, 1 extend, 2 bookmark, and 3 expire.
     */
    val formType: Int

    companion object {
        const val HAL_KEY_BOOKMARK_FORM = "xrtv:bookmark-form"
        const val HAL_KEY_EXTEND_FORM = "xrtv:extend-form"
        const val HAL_KEY_EXPIRE_FORM = "xrtv:expire-form"
    }

    init {
        when {
            // The checks run in order. A type containing both "bookmark" and "expire" therefore
            // becomes 2.
            formData.type.contains("bookmark") -> formType = 2
            formData.type.contains("expire") -> formType = 3
            formData.type.contains("extend") -> formType = 1
            else -> formType = 0
        }
    }

    fun setPosition(value: String) {
        position = value
    }

    fun setLength(value: String) {
        length = value
    }

    override fun toFormString(): String? {
        val map = HashMap<String, Any>()
        map.putAll(formData.template)

        // Either bookmark or expire form
        if (formType == 2 || formType == 3) {
            // Bookmark and expire forms need a position. Without one, toFormString returns null.
            this.position?.let {
                map["position"] = it
            } ?: run { Log.w(TAG, "position has to be set"); return null } }

        // Extend form
        else
        if (formType == 1) {
            // An extend form must have a length. Position is added only when set.
            this.length?.let {
                map["length"] = it } ?: run { Log.w(TAG, "length has to be set and position is recommended"); return null }
            this.position?.let { map["position"] = it } }

        // Unknown
        else {
            // For an unknown type, only the template is serialised.
            Log.w(TAG, "Form type was null")
        }

        validateFormData(map)
        val objectMapper = JsonHelper.objectMapper
        var jsonStr: String? = null
        try {
            jsonStr = objectMapper.writeValueAsString(map)
        } catch (e: JsonProcessingException) {
            e.printStackTrace()
        }

        return jsonStr
    }

    override fun validateFormData(jsonData: Map<String, Any>): Boolean {
        if (formType == 2 || formType == 3) { return position != null && super.validateFormData(jsonData) }
        if (formType == 1) { return length != null && super.validateFormData(jsonData) }
        // An unknown form type never passes validation.
        return false
    }

}
