/*
 * Builds the JSON body for a device-provisioning form. It copies the inherited template values,
 * puts the selected option's value under "device", adds an identifier when one is set, and
 * serializes the map with the shared object mapper. The init block preselects the first option, so
 * a value goes out under "device" unless the caller picks another.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import com.fasterxml.jackson.core.JsonProcessingException
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.hal.JsonHelper

/**
 * Form for provisioning a device. Contains list of different possible options that can be selected for the device
 */
class ProvisionDeviceForm(formRR: ReadableRepresentation): IntentForm(IntentForm.fromReadableRepresentation(formRR)) {

    var identifier: String? = null

    override fun toFormString(): String? {
        val formData = HashMap<String, Any>()
        formData.putAll(this.formData.template)

        val selectedOption = selectedOption

        if (selectedOption != null) {
            formData[singleOptionsKey] = selectedOption.value
        }

        identifier?.let {
            formData[PROPERTY_IDENTIFIER] = it
        }

        validateFormData(formData)

        val objectMapper = JsonHelper.objectMapper
        // If serialization throws, the stack trace is printed and an empty string, not null, is
        // returned.
        var jsonString: String? = ""
        try {
            jsonString = objectMapper.writeValueAsString(formData)
        } catch (e: JsonProcessingException) {
            e.printStackTrace()
        }

        return jsonString
    }

    companion object {
        const val PROPERTY_DEVICE = "device"
        const val PROPERTY_IDENTIFIER = "identifier"
    }

    override val singleOptionsKey: String get() {
        return PROPERTY_DEVICE
    }

    init {
        selectedOptionIndex = 0
    }
}
