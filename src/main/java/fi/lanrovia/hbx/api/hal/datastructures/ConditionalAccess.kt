/*
 * Extends Access with an optional conditions string and a flag saying whether those conditions are
 * met, both read from the HAL resource when the object is built.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

class ConditionalAccess(halResource: ReadableRepresentation) : Access(halResource) {
    val conditions : String?
    val conditionsMet : Boolean

    init {
        // The safe cast gives null both when the key is absent and when its value is not a String.
        conditions = halResource.getValue(HAL_KEY_CONDITIONS, null) as? String
        // A missing key defaults to "false"; a present value that is not a String makes this cast
        // throw.
        val conditionsMetTmp = halResource.getValue(HAL_KEY_CONDITIONS_MET, "false") as String
        // parseBoolean ignores case and yields true only for "true"; any other text gives false.
        conditionsMet = java.lang.Boolean.parseBoolean(conditionsMetTmp)
    }

    companion object{
        const val PROFILE_STRING = "http://api.hbx.fi/a/xrtv/profiles/access/conditional/"

        const val HAL_KEY_CONDITIONS = "conditions"
        const val HAL_KEY_CONDITIONS_MET = "conditionsMet"
    }
}
