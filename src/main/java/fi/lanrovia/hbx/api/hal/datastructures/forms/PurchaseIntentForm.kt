/*
 * Prepares a purchase submission whose credentials are either a signed assertion or a voucher
 * code. Construction reads the assertion template's payload and header, records whether the form
 * offers a voucher, and turns the product options into Option objects. Callers then choose a
 * product by index and may set a voucher code. toFormString copies the inherited template and adds
 * the chosen product. It builds a JWT from the payload and header and signs it into the
 * credentials when a lock code and algorithm exist, and otherwise uses the voucher.
 * validateFormData must accept the map before it is serialized.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import android.util.Log

import com.fasterxml.jackson.core.JsonProcessingException
import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.hal.JsonHelper

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.impl.TextCodec

class PurchaseIntentForm(formRR: ReadableRepresentation): IntentForm(IntentForm.fromReadableRepresentation(formRR)) {
    val head: @JvmSuppressWildcards Map<String, Any?>?
        get() = header

    private var template: @JvmSuppressWildcards Map<String, Any?>? = null

    private var payload: @JvmSuppressWildcards Map<String, Any?>? = null

    private var header: @JvmSuppressWildcards Map<String, Any?>? = null

    private var voucherCode: String? = null

    /**
     * Tells only whether the form offers a voucher property, not whether setVoucherCode was
     * called.
     */
    private var voucherPresent = false

    fun hasVoucher(): Boolean {
        return voucherPresent
    }

    fun setVoucherCode(voucherCode: String) {
        this.voucherCode = voucherCode
    }

    private var product: @JvmSuppressWildcards Map<String, Any?>? = null

    var productOptions: List<Option>? = null
        private set

    /**
     * Minus one means no product was chosen, so toFormString leaves the template's product value
     * untouched.
     */
    private var selectedProductIndex = -1

    /**
     * Mark a product to be selected.
     *
     * @param selection index of the option to be selected
     * @return false in case of illegal index
     */
    fun setSelectedProduct(selection: Int): Boolean {
        // Requires productOptions, which is set only when the form has a product section; with
        // three options, 0 to 2 are accepted, while 3 or -1 log a warning and return false.
        return if (selection < 0 || productOptions!!.size <= selection) {
            Log.w(TAG, "Tried to set an invalid option")
            false
        } else {
            selectedProductIndex = selection
            true
        }
    }

    override fun toFormString(): String? {
        val formData = mutableMapOf<String, Any>()
        formData.putAll(this.formData.template)

        if (selectedProductIndex != -1) {
            formData["product"] = productOptions!![selectedProductIndex].value
        }

        // The claims come straight from the template payload; a missing header becomes an empty
        // header map.
        val claims = Jwts.claims(payload)
        val jwtBuilder = Jwts.builder()
            .setClaims(claims)
            .setHeader(header?.toMap() ?: emptyMap())

        // Signing needs a non-blank lock code and an alg entry in the header; the lock code is
        // Base64-encoded and used as the key for that algorithm.
        if (!mLockCode.isNullOrBlank() && header?.containsKey(KEY_SIGNATURE_ALGORITHM) == true) {
            jwtBuilder.signWith(
                SignatureAlgorithm.forName(header!![KEY_SIGNATURE_ALGORITHM] as String),
                TextCodec.BASE64.encode(mLockCode)
            )

            // add one credentials type to JSON
            val credentials = mutableMapOf<String, Any>()
            // The template must already hold a credentials map. If it is missing, the cast below
            // throws.
            credentials[KEY_ASSERTION] = jwtBuilder.compact()
            // The plus merge keeps the template's existing credential entries and adds or replaces
            // the assertion.
            formData[KEY_CREDENTIALS] = (formData[KEY_CREDENTIALS] as Map<String, Any>) + credentials
        } else if (!voucherCode.isNullOrBlank()) {
            // add another credentials type
            val credentials = mutableMapOf<String, Any>()
            voucherCode?.let {
                credentials[KEY_VOUCHER] = it
            }
            formData[KEY_CREDENTIALS] = (formData[KEY_CREDENTIALS] as Map<String, Any>) + credentials
        } else {
            // Without a signable lock code or a non-blank voucher code, no form string is produced
            // at all.
            return null
        }
        // A failed validation returns null, and a serialization error also yields null after
        // printing the trace.
        return if (!validateFormData(formData)) {
            null
        } else {
            val objectMapper = JsonHelper.objectMapper
            var jsonString: String? = null
            try {
                jsonString = objectMapper.writeValueAsString(formData)
            } catch (e: JsonProcessingException) {
                e.printStackTrace()
            }
            jsonString
        }
    }

    override fun validateFormData(jsonData: Map<String, Any>): Boolean {
        // Guava's isNullOrEmpty treats a blank string as set, unlike the isNullOrBlank checks in
        // toFormString.
        if (Strings.isNullOrEmpty(mLockCode) && Strings.isNullOrEmpty(voucherCode)) {
            Log.e(TAG, "Lock or Voucher code is not set")
            return false
        }
        if (!jsonData.containsKey(KEY_CREDENTIALS)) {
            Log.w(TAG, "Form is missing credentials field: $KEY_CREDENTIALS")
            return false
        }
        val credentials = jsonData[KEY_CREDENTIALS] as Map<String, Any>
        // exactly one kind of credentials must be present
        if (credentials.containsKey(KEY_VOUCHER) == credentials.containsKey(KEY_ASSERTION)) {
            Log.w(TAG, "Form is missing credentials data: $KEY_CREDENTIALS")
            return false
        }
        // The inherited checks run only after both credential checks pass.
        return super.validateFormData(jsonData)
    }

    companion object {
        private const val TAG = "PurchaseIntentForm"

        const val KEY_ASSERTION = "assertion"
        const val KEY_CREDENTIALS = "credentials"
        const val KEY_JWT_KEY_ID = "jwtKeyId"
        const val KEY_PRODUCT = "product"
        const val KEY_SIGNATURE_ALGORITHM = "alg"
        const val KEY_VOUCHER = "voucher"
    }

    init {
        // The assertion template and its payload must be present, or the casts and not-null
        // assertions throw during construction; the header may be absent.
        template = (mProperties?.get("assertion") as Map<String, Any>?)?.get("template") as Map<String, Any>
        payload = (template as Map<String, Any>?)!!["payload"] as Map<String, Any>
        header = (template as Map<String, Any>?)!!["header"] as Map<String, Any>?
        voucherPresent = mProperties!!.containsKey("voucher")

        val formProduct = mProperties!!["product"] as Map<String, Any>?
        product = formProduct
        // The options keep the order of the form's list, so indexes given to setSelectedProduct
        // match it; a product section without options yields an empty list.
        if (formProduct != null) {
            productOptions = (formProduct.get("options") as List<Map<String, Any>>?)
                ?.map { createOptionFrom(it) }
                .orEmpty()
                .toList()
        }

        val jwtKeyId = formRR.getValue("jwtKeyId") as String
    }
}
