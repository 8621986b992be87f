/*
 * Fetches the devices HAL resource and, if it offers a register-castdevice form, hands the first
 * such form to the delegate for registration.
 */
package app.cast

import fi.lanrovia.hbx.api.cast.CastDeviceRegisterDelegate
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.naszawizja.R

class CastDeviceRegisterCoroutine(val delegate: CastDeviceRegisterDelegate) {

    suspend fun register() {
        // A null response or no resource with that rel ends quietly, without calling the delegate.
        HalAPI.getHalAsync(delegate.mContext, HttpClientHelper.getServiceUrl(delegate.mContext), delegate.mContext.getString(R.string.hal_devices)
        ).await().responseRR?.let { responseRR ->
            responseRR.getResourcesByRel("xrtv:register-castdevice-form").getOrNull(0)?.let {
                delegate.registerChromeCastDevice(it)
            }
        }
    }
}
