/*
 * Models a HAL form whose options, field values and selected target are gathered and serialized
 * into a request body. IntentFormData holds the parsed template, href, type, method and per-field
 * properties. The constructor turns the options list under the single-options property into Option
 * objects and stores them back on that shared data. Callers then pick an option and set values
 * through setPropertyValue or setLockCode, which write into customValues at each property's path,
 * and toFormString merges template, customValues and the selection into JSON. The file-level
 * helpers sign a JWT assertion from the lock code and write nested values by slash-separated path.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.JsonHelper
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Objects
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.impl.TextCodec

abstract class IntentForm(val formData: IntentFormData) : Serializable, Cloneable {
    /**
     * Values set by callers, nested by path segments as written by putPath; at serialization they
     * override template entries with the same top-level key.
     */
    val customValues: HashMap<String, Any> = HashMap()

    var mLockCode: String? = null
        private set
    /**
     * Index into formData.options; -1 means nothing is selected, so selectedOption is null.
     */
    var selectedOptionIndex = -1

    open val singleOptionsKey: String
        get() = "target"

    val selectedOption: Option?
        get() = if (selectedOptionIndex < 0) null else formData.options.get(
            selectedOptionIndex
        )

    val mProperties: Map<String, Map<*, *>>
        get() = formData.properties

    val type: String
        get() = formData.type

    open val options: List<Option> get() {
        return formData.options
    }

    val method: String
        get() = formData.method

    open fun createOptionFrom(optionMap: Map<*, *>): Option {
        return Option(optionMap)
    }

    val href: String
        get() = formData.href

    init {
        // Example: properties {"target": {"options": [{"label":"network","value":7}, "x"]}} drops
        // the string entry and creates one Option with value "7" and type NETWORK. If the key is
        // missing or options is not a list, the form gets no options.
        val singleOptionsProperties = formData.properties[singleOptionsKey]
        val options: List<Option> =
            if (singleOptionsProperties != null) {
                val rawOptions = singleOptionsProperties[KEY_OPTIONS]
                // Only map entries of the options list are turned into options
                val optionMaps: List<Map<*, *>> = if (rawOptions is List<*>) {
                    if (rawOptions.all { it is Map<*, *> }) rawOptions as List<Map<*, *>>
                    else rawOptions.filterIsInstance<Map<*, *>>()
                } else emptyList()
                optionMaps.map { createOptionFrom(it) }
            } else emptyList()
        // Writes into the shared formData, so any other form built on the same IntentFormData sees
        // its options replaced.
        formData.options = options
    }

    /**
     * Object.clone makes a shallow copy: the clone shares formData and the customValues map with
     * the original, so values set on one appear in the other.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    fun setSelectedOption(option: Int) {
        // Checked against formData.options rather than the overridable options property.
        if (option < 0 || option >= formData.options.size) {
            throw IndexOutOfBoundsException("Invalid option index selected")
        }
        selectedOptionIndex = option
    }

    fun setSelectedOption(option: Option) {
        // Option does not override equals, so unless a subclass does, only an instance taken from
        // this form's own option list is found.
        val index = formData.options.indexOf(option)
        if (index < 0) {
            throw IllegalArgumentException("The selected target is not present in this form.")
        }
        setSelectedOption(index)
    }

    /**
     * The lock code is stored even when signing fails inside createAssertion; in that case no
     * assertion value is written.
     */
    fun setLockCode(lockCode: String) {
        this.mLockCode = lockCode
        createAssertion(lockCode)
    }

    /**
     * The `toString()` -method of this class doesn't implement any logical features of
     * this Intent but will return the [template][IntentFormData.template],
     * [update fields][.customValues] and [selected option][.selectedOption]
     * in a JSON format.
     *
     * @return `String` containing a JSON representation of this class.
     */
    override fun toString(): String {
        // A subclass whose toFormString returns null gets an empty string here.
        return toFormString() ?: ""
    }

    open fun toFormString(): String? {
        /*
        TODO: Format selection is currently supporting only plain JSON String.
        This method should allow different formatting.
         */
        val data = LinkedHashMap<String, Any>()
        // Insertion order sets precedence: customValues replaces template entries with the same
        // key, and the selected option's value replaces both under singleOptionsKey. Example:
        // template {"target":"", "mode":"a"}, customValues {"mode":"b"} and selected value "7"
        // give {"target":"7","mode":"b"}.
        data.putAll(formData.template)
        data.putAll(customValues)

        selectedOption?.let {
            data[singleOptionsKey] = it.value
        }
        validateFormData(data)

        return putMapToForm(data)
    }

    /**
     * Returns false at the first template key absent from jsonData and logs it; an empty template
     * always passes.
     */
    open fun validateFormData(jsonData: Map<String, Any>): Boolean {
        for (key in formData.template.keys) {
            if (!jsonData.containsKey(key)) {
                Log.e(
                    TAG,
                    "Form data does not contain template key: $key"
                )
                return false
            }
        }
        return true
    }

    fun putMapToForm(jsonForm: Map<String, Any>): String {
        val map: ObjectMapper = JsonHelper.objectMapper
        var json: String = ""
        try {
            // On a serialization error the stack trace is printed and an empty string is returned.
            json = map.writeValueAsString(jsonForm)
        } catch (e: JsonProcessingException) {
            e.printStackTrace()
        }
        return json
    }

    /**
     * Builds a form-urlencoded body in map iteration order; keys and values are UTF-8 encoded and
     * values go through toString. Example: {"a b": 1, "c": "x&y"} gives "a+b=1&c=x%26y".
     */
    fun putMapToFormEncoded(jsonForm: Map<String, Any>): String {
        val contentBuilder = StringBuilder()
        for ((key, value) in jsonForm) {
            // The separator goes before every entry but the first, so the result has no leading or
            // trailing '&'.
            if (contentBuilder.isNotEmpty()) {
                contentBuilder.append('&')
            }
            try {
                contentBuilder.append(URLEncoder.encode(key, "UTF-8"))
                contentBuilder.append('=')
                contentBuilder.append(URLEncoder.encode(value.toString(), "UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                Log.w(TAG, e.message, e)
            }
        }
        return contentBuilder.toString()
    }

    /**
     * Only keys declared in formData.properties are accepted; others return false and change
     * nothing. A String "path" entry on the property picks where the value lands, otherwise the
     * key itself is the path. Example: properties {"pin": {"path": "/auth/pin"}} with value "1234"
     * gives customValues {"auth": {"pin": "1234"}}.
     */
    fun setPropertyValue(key: String, value: Any): Boolean {
        val property = formData.properties[key]
        return if (property != null) {
            val path = property[KEY_PATH] as? String ?: key
            customValues.putPath(path, value)
            true
        } else {
            false
        }
    }

    /**
     * options is declared in the body, so it takes no part in the data class's equals, hashCode,
     * toString or copy.
     */
    data class IntentFormData constructor(
        val template: Map<String, Any>,
        val href: String,
        val type: String,
        val method: String,
        val properties: Map<String, Map<Any, Any>>
    ) : Serializable, Parcelable {

        var options: List<Option> = emptyList()

        /**
         * Field order here must match the read order in createFromParcel; options go last and are
         * assigned only after construction when reading.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeMap(template)
            parcel.writeString(href)
            parcel.writeString(type)
            parcel.writeString(method)
            parcel.writeMap(properties)
            parcel.writeList(options)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<IntentFormData> {
            override fun createFromParcel(parcel: Parcel): IntentFormData {
                val template = HashMap<String, Any>()
                parcel.readMap(template as MutableMap<Any?, Any?>, null)
                // A null string in the parcel makes these casts throw.
                val href = parcel.readString() as String
                val type = parcel.readString() as String
                val method = parcel.readString() as String
                val properties = HashMap<String, Map<Any, Any>>()
                parcel.readMap(properties as MutableMap<Any?, Any?>, null)
                val data = IntentFormData(template, href, type, method, properties)
                val options = ArrayList<Option>()
                parcel.readList(options as MutableList<Any?>, null)
                data.options = options
                return data
            }

            override fun newArray(size: Int): Array<IntentFormData?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * label must be a String or construction throws; value uses toString, so a missing value
     * becomes "null"; href may be absent.
     */
    open class Option(properties: Map<*, *>) : Serializable {
        val label: String = properties[KEY_LABEL] as String
        val value: String = properties[KEY_VALUE].toString()
        val href: String? = properties[KEY_HREF] as String?

        enum class Type {
            NETWORK, DEVICE
        }

        /**
         * Only the exact label "network" gives NETWORK; every other label counts as DEVICE.
         */
        val type: Type = if (Objects.equals(LABEL_NETWORK, label)) Type.NETWORK else Type.DEVICE

        companion object {
            const val KEY_LABEL: String = "label"
            const val LABEL_NETWORK: String = "network"
            const val KEY_VALUE: String = "value"
            const val KEY_HREF: String = "href"
        }
    }

    companion object {
        val TAG: String = IntentForm::class.java.simpleName
        const val KEY_PATH: String = "path"
        const val KEY_ASSERTION: String = "assertion"
        const val KEY_ASSERTION_PATH: String = KEY_PATH
        const val KEY_HEAD: String = "header"
        const val KEY_PAYLOAD: String = "payload"
        const val KEY_KEY_ID: String = "KeyId"
        const val KEY_ALGORITHM: String = "alg"
        const val KEY_JWT_ALGORITHM: String = "jwtAlgorithm"
        const val KEY_TEMPLATE: String = "template"
        const val KEY_OPTIONS: String = "options"
        const val KEY_PIN_CODE: String = "pinCode"
        const val KEY_LOCK_CODE: String = "lockCode"

        /**
         * "method", "href" and "type" must resolve to strings or this call fails. A template or
         * properties value that is not a map becomes empty; entries with non-String keys, null
         * values or, for properties, non-map values are dropped.
         */
        fun fromReadableRepresentation(formRR: ReadableRepresentation): IntentFormData {
            val templateValue = formRR.getValue(KEY_TEMPLATE, null)
            val template: Map<String, Any> = if (templateValue is Map<*, *>) {
                if (templateValue.all { it.key is String && it.value is Any }) templateValue as Map<String, Any>
                else templateValue.filter { it.key is String && it.value is Any } as Map<String, Any>
            } else emptyMap()
            val method: String = formRR.getValue("method") as String
            val href: String = formRR.getValue("href") as String
            val type: String = formRR.getValue("type") as String
            val propertiesValue = formRR.getValue("properties")
            val properties: Map<String, Map<Any, Any>> = if (propertiesValue is Map<*, *>) {
                if (propertiesValue.all { it.key is String && it.value is Map<*, *> }) propertiesValue as Map<String, Map<Any, Any>>
                else propertiesValue.filter { it.key is String && it.value is Map<*, *> } as Map<String, Map<Any, Any>>
            } else emptyMap()
            return IntentFormData(
                template, href, type, method,
                properties
            )
        }
    }
}

/**
 * Reads the header and payload maps under properties.assertion.template, each falling back to
 * empty when missing or not a map. The header's "alg" names the signature algorithm, and getValue
 * throws without it. Payload entries become the claims, the header is copied as is, and the
 * signing key is the Base64 of the lock code. If signWith throws, the error is logged and nothing
 * is stored; otherwise the compact token is saved through setPropertyValue under the assertion
 * property's path.
 */
fun IntentForm.createAssertion(lockCode: String) {
    val assertion = (mProperties["assertion"] as? Map<*, *>)
        ?.filter { it.key is String && it.value != null } as? Map<String, Any> ?: mapOf()
    val template = (assertion["template"] as? Map<*, *>)
        ?.filter { it.key is String && it.value != null } as? Map<String, Any> ?: mapOf()
    val payload = (template["payload"] as? Map<*, *>)
        ?.filter { it.key is String && it.value != null } as? Map<String, Any> ?: mapOf()
    val header = (template["header"] as? Map<*, *>)
        ?.filter { it.key is String && it.value != null } as? Map<String, Any> ?: mapOf()
    val signatureAlgorithm = header.getValue("alg") as String
    val claims = Jwts.claims(payload)


    val jwtBuilder = Jwts.builder()
        .setClaims(claims)
        .setHeader(header.toMutableMap())
    // Resolved outside the try, so a failure here is not caught below.
    val algorithm = SignatureAlgorithm.forName(signatureAlgorithm)

    try {
        jwtBuilder.signWith(
            algorithm,
            TextCodec.BASE64.encode(lockCode)
        )
    } catch (e: Exception) {
        Log.w(IntentForm.TAG, e)
        return
    }

    val jsonString = jwtBuilder.compact()
    // setPropertyValue returns false and stores nothing when the form has no "assertion" property.
    this.setPropertyValue("assertion", jsonString)
}

/**
 * Blank segments are dropped, so "/a//b/" becomes ["a","b"]; a path with no non-blank segment
 * gives an empty list, and the list overload then throws on path.last().
 */
fun MutableMap<String, Any>.putPath(path: String, value: Any) =
    this.putPath(path.split('/').filterNot { it.isBlank() }, value)

/**
 * Walks or creates nested maps for every segment but the last, then sets the value under the last
 * one.
 */
fun MutableMap<String, Any>.putPath(path: List<String>, value: Any) {
    var current: MutableMap<String, Any> = this
    path
        .dropLast(1)
        .forEach { pathMember ->
            when(current.containsKey(pathMember)) {
                true -> {
                    // The copy keeps only String-keyed, non-null entries, and a child that is not
                    // a map becomes an empty map, losing its old value. Example: {"a":{"x":1}}
                    // with path a/b and value 2 gives {"a":{"x":1,"b":2}}, while {"a":"s"} gives
                    // {"a":{"b":2}}.
                    val child = current[pathMember]
                    // Replace the child with a mutable copy so that the value ends up in this map
                    val nest: MutableMap<String, Any> =
                        ((child as? Map<*, *>)
                            ?.mapNotNull {
                                when (it.key) {
                                    is String -> when (it.value) {
                                        null -> null
                                        else -> Pair(it.key as String, it.value as Any)
                                    }
                                    else -> null
                                }
                            }
                            ?.toMap()
                            ?.toMutableMap()) ?: mutableMapOf()
                    current[pathMember] = nest
                    current = nest
                }
                else -> {
                    val nest: MutableMap<String, Any> = mutableMapOf()
                    current[pathMember] = nest
                    current = nest
                }
            }
        }

    // Overwrites any existing value at the final key.
    current[path.last()] = value
}
