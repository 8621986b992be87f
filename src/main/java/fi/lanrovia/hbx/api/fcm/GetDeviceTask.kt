package fi.lanrovia.hbx.api.fcm

import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks
import fi.lanrovia.naszawizja.R

/**
 * Fetches this device's resource; completion arrives under async_task_get_device. A URL on the
 * bundled service_url is sent to the server the app is set to, like every other service URL.
 */
class GetDeviceTask(callbacks: AsyncHALContentTaskBaseCallbacks) :
    AsyncHALContentTask(callbacks, R.id.async_task_get_device) {

    override fun doInBackground(vararg params: String): Void? = super.doInBackground(*params.map {
        it.replaceFirst(context.getString(R.string.service_url), HttpClientHelper.getServerUrl())
    }.toTypedArray())
}
