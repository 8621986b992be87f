/*
 * Registers a cast device. The form template is merged with the caller-set name and model and the
 * value of the chosen platform option, checked, and serialised to JSON. No option is selected at
 * construction, so selectedOptionIndex must be set before toFormString can return anything.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import android.util.Log
import com.fasterxml.jackson.core.JsonProcessingException
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.JsonHelper

class RegisterCastDeviceForm: IntentForm {

    var name: String = ""
    var model: String = ""

    override val singleOptionsKey: String
        get() = "platform"

    constructor(formRR: ReadableRepresentation): super(fromReadableRepresentation(formRR)) {
        // Index -1 makes getOrNull in toFormString yield null, so no JSON is produced until an
        // option is chosen.
        selectedOptionIndex = -1
    }

    override fun toFormString(): String? {
        val map = HashMap<String, Any>()
        // The template is copied first, so name, model and platform replace any template entries
        // with the same keys.
        map.putAll(formData.template)
        map["name"] = name
        map["model"] = model
        val selectedOption = options.getOrNull(selectedOptionIndex)
        val optionValue = selectedOption?.value
        if (optionValue == null) {
            return null
        }
        map["platform"] = optionValue
        if (!validateFormData(map)) {
            return null
        }
        val objectMapper = JsonHelper.objectMapper
        var jsonStr: String? = null
        try {
            // A serialisation failure is printed, and null is returned.
            jsonStr = objectMapper.writeValueAsString(map)
        } catch (e: JsonProcessingException) {
            e.printStackTrace()}
        return jsonStr
    }

    override fun validateFormData(jsonData: Map<String, Any>): Boolean {
        // A name must be 1 to 50 characters. A model, checked below, must be 1 to 80.
        if (name.isEmpty() || name.length > 50) {
            return false
        }
        if (NAME_PATTERN.matches(name) == false) {
            Log.e("validateForm", "Device name does not match $NAME_PATTERN")
            return false
        }
        if (model.isEmpty() || model.length > 80) {
            return false
        }
        return super.validateFormData(jsonData)
    }

    companion object {
        /**
         * Allows letters from any script, digits, space and _ - . , : ; up to 50 characters.
         */
        val NAME_PATTERN = """[\p{L}0-9 _\-.,:;]{0,50}""".toRegex()
    }

}
