package fi.lanrovia.hbx.api.hal.ui

import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.hal.datastructures.Entitlement

/**
 * DRM auto-provisioning of this device, bound in Koin to ProvisionDelegateImpl.
 */
interface ProvisionDelegate {
    /**
     * The serial the device is provisioned with and that the server's device resource must match.
     */
    val deviceSerial: String

    /**
     * Returns this device's entitlement, provisioning the device when it has none, or with
     * force even when it has one.
     */
    suspend fun autoProvision(provisioningLinkIn: Link?, force: Boolean = false): Entitlement?
}
