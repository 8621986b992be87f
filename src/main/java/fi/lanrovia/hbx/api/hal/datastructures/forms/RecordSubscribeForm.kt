/*
 * Subscription form for recordings. It rejects a post unless a selected option lies within range,
 * and then leaves the remaining checks to the inherited IntentForm validation.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import android.util.Log
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

class RecordSubscribeForm(formRR: ReadableRepresentation):
        IntentForm(fromReadableRepresentation(formRR)) {

    override fun clone(): Any {
        return super.clone()
    }

    override fun validateFormData(jsonData: Map<String, Any>): Boolean {
        // The bound is options.size. An index of -1, or one equal to the size, is rejected before
        // super is called.
        if (selectedOptionIndex < 0 || selectedOptionIndex >= options.size) {
            Log.e(TAG, "Selected option is invalid: $selectedOptionIndex")
            return false}
        return super.validateFormData(jsonData)
    }

    companion object {
        private val TAG = RecordSubscribeForm::class.java.simpleName
    }

}
