/*
 * Gets an entitlement for this device from a HAL API by following links. It starts from the given
 * link, or one found at the service root, and fetches it. It then follows the first provisioning
 * link whose name matches one of two accepted names and searches that response for an entitlement
 * whose device identifier equals the device serial. If there is no match, or force is set, it
 * fills the provision-device form with the serial and submits it. A missing link or resource along
 * the way leads to a null result.
 */
package fi.lanrovia.hbx.api.hal.ui

import android.content.Context

import com.theoryinpractise.halbuilder.api.Link

import fi.lanrovia.hbx.api.app.APIState
import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.datastructures.Entitlement
import fi.lanrovia.hbx.api.hal.datastructures.forms.ProvisionDeviceForm
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.mediaplayer.util.Security
import fi.lanrovia.naszawizja.R

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ProvisionDelegateImpl(val context: Context) : ProvisionDelegate, KoinComponent {

    /**
     * Lazy, so the serial is read once on first use and reused for both entitlement matching and
     * the form identifier.
     */
    override val deviceSerial: String by lazy { Security.getSerial(context) }
    private val appViewModel by inject<AppViewModel>()

    override suspend fun autoProvision(provisioningLinkIn: Link?, force: Boolean): Entitlement? {
        // Falls back to the service root's provisionings link and returns null if neither link is
        // available.
        val link = provisioningLinkIn ?: findProvisioningLink() ?: return null
        val response = HalAPI.getHal(context, arrayOf(link.href))
        val qdata = response.responseRR?.getLinksByRel(context.getString(R.string.xrtv_provisioning))
            ?.firstOrNull {
                it.name in listOf("verimatrix-3.3-web", "verimatrix-4-web")
            }?.let {
                HalAPI.getHal(context, arrayOf(it.href))
            }
        val entitlements = qdata?.responseRR?.getResourcesByRel(context.getString(R.string.xrtv_entitlement))
        var entitlementRR = entitlements?.firstOrNull {
            val ent = Entitlement.fromRR(it)
            ent.deviceUniqueIdentifier == deviceSerial
        }

        // A forced provisioning ignores any entitlement already issued to this device.
        if (force) {
            entitlementRR = null
        }

        var entitlement: Entitlement? = entitlementRR?.let { Entitlement.fromRR(it) }

        if (entitlement == null) {
            qdata?.responseRR?.getResourcesByRel(context.getString(R.string.xrtv_provision_device_form))
                ?.firstOrNull()?.let { rr ->
                    var form = ProvisionDeviceForm(rr)
                    form.identifier = deviceSerial
                    val data = HalAPI.sendFormAsync(context, form).await()
                    // The entitlement is set only when checkOK reports APIState.Success and the
                    // response carries a resource; otherwise null is returned.
                    appViewModel.checkOK(data).takeIf { it is APIState.Success }?.let {
                        data.responseRR?.let {
                            entitlement = Entitlement.fromRR(it)
                        }
                    }
                }
        }

        return entitlement
    }

    private suspend fun findProvisioningLink(): Link? {
        // Reads the service root and returns its provisionings link, or null if the response has
        // no resource or no such link.
        val response = HalAPI.getHal(context, arrayOf(HttpClientHelper.getServiceUrl(context)))
        return response.responseRR?.getLinkByRel(context.getString(R.string.xrtv_provisionings))
    }

    companion object {}
}
