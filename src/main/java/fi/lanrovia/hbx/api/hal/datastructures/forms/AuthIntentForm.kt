/*
 * Builds the request body for an intent form by laying custom values over the template's defaults,
 * then encoding the merged map according to the form's type.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import android.util.Log
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

class AuthIntentForm(formRR: ReadableRepresentation) : IntentForm(fromReadableRepresentation(formRR)) {

    override fun toFormString(): String {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map.putAll(formData.template)
        // Added after the template, so a custom value replaces any template entry with the same
        // key.
        map.putAll(customValues)
        // An invalid map is only logged, and the string is still built.
        if (!validateFormData(map)) {
            Log.w(TAG, "Invalid form: " + map.toString())
        }
        return if (type.equals("application/x-www-form-urlencoded")) {
            putMapToFormEncoded(map)
        } else {
            putMapToForm(map)
        }
    }

    companion object {
        private val TAG = AuthIntentForm::class.java.simpleName
    }
}
