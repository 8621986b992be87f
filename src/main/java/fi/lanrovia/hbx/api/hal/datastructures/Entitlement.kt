/*
 * Holds one device's entitlement record as three strings, built from a HAL representation by
 * fromRR, where any absent field becomes an empty string.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

data class Entitlement(val lastEnabled : String,
                       val deviceUniqueIdentifier : String,
                       val lastRegistered : String) {

    companion object {

        fun fromRR (entitlementRR: ReadableRepresentation) : Entitlement {
            val le : String = entitlementRR.getValue("lastEnabled","") as String
            val lr : String = entitlementRR.getValue("lastRegistered", "") as String
            val dUI : String = entitlementRR.getValue("deviceUniqueIdentifier", "") as String

            // The constructor's order differs from the read order: the identifier goes second and
            // last-registered third.
            return Entitlement(le, dUI, lr)
        }
    }
}
