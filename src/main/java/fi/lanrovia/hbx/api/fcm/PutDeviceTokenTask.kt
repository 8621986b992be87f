/*
 * Sends the messaging token to the server as a HAL PUT in the background and stores the reply and
 * status code in the base task's fields.
 */
package fi.lanrovia.hbx.api.fcm

import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks
import fi.lanrovia.naszawizja.R

class PutDeviceTokenTask(callbacks: AsyncHALContentTaskBaseCallbacks) :
    AsyncHALContentTaskBase<String>(callbacks, R.id.async_task_put_device_token) {

    override fun doInBackground(vararg params: String): Void? {
        super.doInBackground(*params)

        mHalReader = HalReader(context, "xrtv")
        // Expects the target URL, then the JSON body; any other count sends nothing.
        if (params.size == 2) {
            taskRR =  mHalReader.putHal(params[0],params[1])
            lastResponseCode = mHalReader.responseCode
        }

        return null
    }
}
