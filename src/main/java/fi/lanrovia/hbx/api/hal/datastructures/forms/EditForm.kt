/*
 * Collects edits to a form's properties as a list of JSON Patch style operations and turns that
 * list into the form body. Most setters look up the property's schema map in mProperties and check
 * the input against its type, items, pattern and maxlength entries. Each setter then resolves a
 * target path and appends one operation map. Operations build up in call order until toFormString
 * writes them out as a JSON array. getPropertyOptions reads the same schema maps to list a
 * property's allowed choices.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import android.util.Log
import com.fasterxml.jackson.core.JsonProcessingException
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.JsonHelper
import kotlinx.serialization.json.Json

class EditForm(formRR: ReadableRepresentation): IntentForm(fromReadableRepresentation(formRR)) {

    /**
     * Operations are kept in the order they were added. Setters only append, so editing one
     * property twice yields two operations, applied in that order. Each map holds op and path,
     * plus value for add and replace.
     */
    val patchOperations: ArrayList<Map<String, Any?>> = ArrayList()

    /**
     * Only read by toFormString, where any entry triggers a warning; its contents are not part of
     * the serialized body.
     */
    var pendingValues = LinkedHashMap<String, Any?>()

    init {
        // Checks whether the form expects a JSON Patch body; the result is not used
        formData.type.contains("json-patch+json")
    }

    companion object {
        val json = Json
        const val PROPERTY_MAC = "mac"
        const val PROPERTY_MODEL = "model"
        const val PROPERTY_FIRMWARE = "firmware"
        /**
         * Keys looked up in a property's schema map: type selects the check, items holds the
         * element schema of arrays, and options lists the allowed choices.
         */
        const val PROPERTY_KEY_TYPE = "type"
        const val PROPERTY_KEY_ITEMS = "items"
        const val PROPERTY_KEY_OPTIONS = "options"

        const val PROPERTY_NAME = "name"

        const val PROPERTY_TYPE_STRING = "string"
        const val PROPERTY_TYPE_BOOLEAN = "boolean"
        const val PROPERTY_TYPE_ARRAY = "array"
        const val PROPERTY_TYPE_NUMBER = "number"

        /**
         * Schema keys read by validateValue: the whole value must match pattern, and values longer
         * than maxlength are cut.
         */
        const val VALIDATION_MAX_LENGTH = "maxlength"
        const val VALIDATION_PATTERN = "pattern"
    }

    /**
     * Serializes patchOperations with the shared Jackson mapper into a JSON array; one replace on
     * name becomes a one-element array whose object has path "/name". Returns null, after printing
     * the stack trace, if Jackson cannot write the list.
     */
    override fun toFormString(): String? {
        if(pendingValues.isNotEmpty()){
            Log.w(TAG, "Form data not set!")
        }

        return try {
           JsonHelper.objectMapper.writeValueAsString(patchOperations)
        } catch (e: JsonProcessingException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The stored value may be shorter than the input because of maxlength. Returns false and adds
     * nothing when the pattern fails.
     */
    fun setProperty(property: String, value: String): Boolean {
        val validValue = validateValue(property, value)
        return if(validValue != null) {
            addReplaceOperation(resolvePath(property), validValue)
            true
        } else {
            false
        }

    }

    fun setProperty(property: String, value: Int): Boolean {
        // Flattens the schema into a String-keyed map, dropping non-String keys and null values,
        // so a key mapped to null counts as absent. A missing or non-map entry gives an empty map.
        val propertyMap =  if(mProperties[property] is Map<*, *>) {
            (mProperties[property] as Map<*, *>).filterKeys { it is String }
                .filterValues { it != null }.mapKeys { it.key as String }.mapValues { it.value!! } } else {
            mapOf()
        }

        // The integer is accepted only when the schema type is number; no pattern or length rule
        // applies to it.
        val validValue = if(propertyMap.isNotEmpty()) {
            if(propertyMap[PROPERTY_KEY_TYPE] == PROPERTY_TYPE_NUMBER) {
                value
            } else {
                Log.d(TAG, "Property '$property' was not of type '$PROPERTY_TYPE_NUMBER'!")
                null
            }
        } else {
            Log.d(TAG, "Property '$property' was not an object, or did not exist!")
            null
        }
        return if(validValue != null) {
            val resolvedPath = resolvePath(property)
            patchOperations.add(mapOf("op" to PatchOperation.REPLACE.op,
                "path" to resolvedPath, "value" to validValue))
            true
        } else {
            false
        }
    }

    fun setBooleanProperty(property: String, value: Boolean): Boolean {
        val propertyMap =  if(mProperties[property] is Map<*, *>) {
            (mProperties[property] as Map<*, *>).filterKeys { it is String }
                .filterValues { it != null }.mapKeys { it.key as String }.mapValues { it.value!! } } else {
            mapOf()
        }

        // These checks only log. The replace operation is appended and true is returned even for
        // an unknown or non-boolean property.
        if(propertyMap[PROPERTY_KEY_TYPE] != PROPERTY_TYPE_BOOLEAN) {
            Log.d(TAG, "Property '$property' was not of type '$PROPERTY_TYPE_BOOLEAN'!")
        }


        if(propertyMap.isEmpty()) {
            Log.d(TAG, "Property '$property' was not an object, or did not exist!")
        }

        val resolvedPath = resolvePath(property)
        patchOperations.add(mapOf("op" to PatchOperation.REPLACE.op,
            "path" to resolvedPath, "value" to value))
        return true
    }

    /**
     * Removes one array element: for property dns without a path entry and pos 2, the path is
     * "/dns/2". Always returns true.
     */
    fun removeProperty(property: String, pos: Int): Boolean {
        val path = indexedPath(pos, property)
        addRemoveOperation(path)
        return true
    }

    fun addProperty(property: String, value: String): Boolean {
        // When validation fails, let is skipped, the expression is null, and the comparison with
        // true gives false.
        return validateValue(property, value)?.let {
            val resolvedPath = resolvePath(property)
            patchOperations.add(mapOf("op" to PatchOperation.ADD.op,
                "path" to resolvedPath, "value" to it))
            true} == true
    }

    fun addProperty(property: String, value: List<String>): Boolean {
        // Invalid elements are dropped silently, and the add is appended even if none survive.
        // setArrayProperty differs here: it rejects the whole list.
        val validatedValues = validateValues(property, value)
        val resolvedPath = resolvePath(property)
        patchOperations.add(mapOf("op" to PatchOperation.ADD.op,
            "path" to resolvedPath, "value" to validatedValues))

        return true
    }

    fun removeProperty(property: String): Boolean {
        val path = resolvePath(property)
        addRemoveOperation(path)
        return true
    }

    /**
     * Validation uses the array's items schema, since validateValue switches to it for array-typed
     * properties.
     */
    fun setArrayProperty(property: String, value: String, pos: Int): Boolean {
        val validValue = validateValue(property, value)

        return if(validValue != null) {
            addReplaceOperation(indexedPath(pos, property), validValue)
            true
        } else {
            false
        }
    }

    fun setArrayProperty(property: String, value: List<String>): Boolean {
        val validValues = validateValues(property, value)

        // Sizes differ only when some element failed its pattern. Truncation by maxlength keeps
        // the count, so a list with shortened values is still accepted.
        return if(value.size == validValues.size) {
            val resolvedPath = resolvePath(property)
            patchOperations.add(mapOf("op" to PatchOperation.REPLACE.op,
                "path" to resolvedPath, "value" to validValues))
            true
        } else {
            false
        }
    }

    /**
     * Uses the schema's path entry when present, otherwise "/" plus the property name, so name
     * becomes "/name".
     */
    private fun resolvePath(property: String): String {
        val propertyMap: Map<Any?, Any?>? = mProperties[property] as Map<Any?, Any?>?
        val path: String? = if(propertyMap != null) {
            propertyMap["path"] as String?
        } else null
        return path ?: "/$property"
    }

    /**
     * Same lookup as resolvePath with the index appended; path "/servers" and pos 0 give
     * "/servers/0".
     */
    private fun indexedPath(pos: Int, property: String) : String {
        val propertyMap: Map<Any?, Any?>? = mProperties[property] as Map<Any?, Any?>?
        val path: String? = if(propertyMap != null) {
            propertyMap["path"] as String?
        } else null

        return (path ?: "/"+property)+"/"+ pos
    }

    private fun addRemoveOperation(path: String?) {
        patchOperations.add(mapOf("op" to PatchOperation.REMOVE.op, "path" to path))
    }

    private fun addReplaceOperation(path: String?, value: String) {
        patchOperations.add(mapOf("op" to PatchOperation.REPLACE.op, "path" to path, "value" to value))
    }

    /**
     * Keeps valid values in input order, with any truncated value in its shortened form.
     */
    private fun validateValues(property : String, values: List<String>) : ArrayList<String> {
        val validatedValues = arrayListOf<String>()
        for(value in values){
            val validatedValue = validateValue(property, value)

            if(validatedValue != null) {
                validatedValues.add(validatedValue)
            }
        }
        return validatedValues
    }

    private fun validateValue(property: String, value: String): String? {
        var validationProperty = if(mProperties[property] is Map<*, *>) {
            (mProperties[property] as Map<*, *>).filterKeys { it is String }
                .filterValues { it != null }.mapKeys { it.key as String }.mapValues { it.value!! } } else {
            mapOf()
        }
        // For arrays the element rules apply, so the items map replaces the property map. Without
        // an items map, no rule applies.
        if(validationProperty[PROPERTY_KEY_TYPE] == PROPERTY_TYPE_ARRAY) {
            validationProperty = if(validationProperty[PROPERTY_KEY_ITEMS] is Map<*, *>) {
                (validationProperty[PROPERTY_KEY_ITEMS] as Map<*, *>).filterKeys { it is String }
                    .filterValues { it != null }.mapKeys { it.key as String }.mapValues { it.value!! } } else {
                mapOf()
            }
        }
        // Regex.matches needs the whole value to match. The pattern is tested on the full input,
        // before any truncation.
        val patternV = validationProperty[VALIDATION_PATTERN] as String?
        return if(patternV != null && !Regex(patternV).matches(value)) {
            Log.d(TAG, "Invalid value '$value'! Value was not pattern '$patternV'")
            null
        } else {
            // With maxlength 4, "abcdef" gives "abcd"; a value of length 4 or less is returned
            // unchanged.
            val maxLength = validationProperty[VALIDATION_MAX_LENGTH] as Int?
            if(maxLength != null && value.length > maxLength.toInt()) {
                value.substring(0, maxLength.toInt())
            } else {
                value
            }
        }
    }

    /**
     * Returns a property's allowed choices, taken from its items schema when that map is
     * non-empty, else from the property schema itself. A missing schema or missing options give an
     * empty list.
     */
    fun getPropertyOptions(property: String): List<Option> {
        var propertyDetails: Map<String, Any?> = if(mProperties[property] is Map<*, *>) {
            (mProperties[property] as Map<*, *>).filterKeys { it is String }
                .filterValues { it != null }.mapKeys { it.key as String }.mapValues { it.value!! } } else {
            mapOf()
        }
        val moreDetailed = if(propertyDetails[PROPERTY_KEY_ITEMS] is Map<*, *>) {
            (propertyDetails[PROPERTY_KEY_ITEMS] as Map<*, *>).filterKeys { it is String }
                .filterValues { it != null }.mapKeys { it.key as String }.mapValues { it.value!! }
        } else {
            mapOf()
        }
        if(moreDetailed.isNotEmpty())
            propertyDetails = moreDetailed

        val options = propertyDetails[PROPERTY_KEY_OPTIONS] as? List<*> ?: emptyList<Any>()

        // Type arguments are erased at runtime, so any Map element passes this filter, and non-map
        // entries are skipped.
        return options.filterIsInstance<Map<String, Any?>>().map { Option(it) }
    }
}
