/*
 * Builds a recording intent form from a HAL representation and reads the names of required fields
 * for mediaTargetAction from the form's embedded JSON schema during construction. validateFormData
 * accepts a posted map only if it has those keys and the selected option index is in range.
 * createOptionFrom wraps each option map as a RecordOption, and networkOption holds the first
 * RecordOption of NETWORK type, if there is one.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import android.util.Log
import com.google.common.base.Optional
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

class RecordIntentForm(formRR: ReadableRepresentation):
        IntentForm(fromReadableRepresentation(formRR)) {

    // Required fields of the mediaTargetAction definition in the form schema
    protected var requiredFields: List<String>? = emptyList<String>()

    /**
     * If schema or definitions is absent, requiredFields stays an empty list. Once definitions
     * exists, mediaTargetAction and its required list must be present, or the non-null casts throw
     * during construction.
     */
    init {((formRR.getValue("schema", emptyMap<String, Any>()) as Map<String, Any>?)?.let {schema ->
                (schema["definitions"] as Map<String, Any>?)?.let {definitions ->
                    (definitions["mediaTargetAction"] as Map<String, Any>).let {mediaTargetAction ->
                        requiredFields = (mediaTargetAction["required"] as List<String>).toList()
                    }
                }
            })
        }

    val networkOption: Optional<RecordOption> = Optional.fromNullable(formData.options.filterIsInstance<RecordOption>()
            .firstOrNull { (it.type == IntentForm.Option.Type.NETWORK) })


    class RecordOption(properties: Map<*, *>): IntentForm.Option(properties)

    override fun clone(): Any {
        return super.clone()
    }

    override fun createOptionFrom(optionMap: Map<*, *>): IntentForm.Option {
        return RecordOption(optionMap)
    }

    override fun validateFormData(jsonData: Map<String, Any>): Boolean {
        // The elvis branch fires only when requiredFields is null, because forEach returns Unit.
        // An empty list lets every map pass this step.
        requiredFields?.forEach{
            if (jsonData.containsKey(it) == false) {
                Log.e(TAG, "Missing required field in form post: $it")
                return false
            }
        } ?: return false
        // With three options, only indexes 0 to 2 are accepted.
        if (selectedOptionIndex < 0 || selectedOptionIndex >= formData.options.size) {
            Log.e(TAG, "Selected option is invalid: $selectedOptionIndex")
            return false
        }
        return true
    }

    companion object {
        private val TAG = RecordIntentForm::class.java.simpleName
    }

}
