/*
 * Posts at most one IntentForm with a new xrtv reader. It stores the response, or the reader's
 * error representation, in taskRR and the response code in lastResponseCode.
 */
package fi.lanrovia.hbx.api.hal.tasks

import android.content.Context
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm

/**
 * Asynchronous task to post a single form.
 */
open class PostFormAsyncHalContentTask : AsyncHALContentTaskBase<IntentForm> {

    constructor(context: Context, taskID: Int) : super(context, taskID)

    constructor(callback: AsyncHALContentTaskBaseCallbacks, taskID: Int) : super(callback, taskID)

    override fun doInBackground(vararg params: IntentForm): Void? {
        mHalReader = HalReader(context, "xrtv")

        // Passing two or more forms throws on the background thread. Passing none sends nothing
        // and leaves taskRR null until the error fallback below.
        if (params.size > 1) {
            throw IllegalStateException("Only one form may be posted at a single time")
        }

        for(form in params) {
            taskRR = mHalReader.sendForm(form)
        }

        lastResponseCode = mHalReader.responseCode
        // After this fallback taskRR is non-null, so the base onPostExecute delivers the error
        // representation as the result rather than as the error part.
        if (taskRR == null) {
            taskRR = mHalReader.errorResponseRR
        }

        return null
    }

    companion object {}

}
