/*
 * Runs the base HAL request on a background thread and derives a redirect location from its
 * status: a 303 takes the reader's redirect location, and a 201 takes the playback-URI link of the
 * response representation. On a 500 whose error message mentions the POST method, the request runs
 * once more without JSON data before the status is checked. After the task, callers read
 * redirectLocation and can copy session constraints from the response into an Intent.
 */
package fi.lanrovia.hbx.api.hal.tasks

import android.content.Intent
import android.os.Bundle

import fi.lanrovia.hbx.api.mediaplayer.SessionConstraints
import fi.lanrovia.naszawizja.R

open class SessionCreateAsyncHALContentTask(
        callbackListener: AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks,
        taskID: Int) : AsyncHALContentTask(callbackListener, taskID) {
    val sessionProperties: Map<*, *>?
        get() = null

    public override fun doInBackground(vararg params: String): Void? {
        super.doInBackground(*params)
        // A retry happens at most once, and the status checks below run after it, so they act on
        // the second attempt's outcome.
        if (lastResponseCode == 500) {
            val rr = mHalReader.errorResponseRR
            if (rr != null) {
                val message = rr.getValue("message", "") as String
                // Retry without the JSON body when the server rejects the POST request method
                if (message.matches("Request method.*POST.*".toRegex())) {
                    jsonData = null
                    super.doInBackground(*params)
                }
            }
        }
        // Any other status leaves redirectLocation unchanged, and it starts as null.
        if (lastResponseCode == 303) {
            redirectLocation = mHalReader.redirectLocation
        } else if (lastResponseCode == 201) {
            val rr = taskRR
            if (rr != null) {
                // If the representation has no link under that relation, the location becomes
                // null.
                val l = rr.getLinkByRel(context.getString(R.string.hal_link_playback_uri))
                redirectLocation = l?.getHref()
            } else {
                redirectLocation = null
            }
        }
        return null
    }

    var redirectLocation: String? = null
        private set
    /**
     * Builds the constraints bundle from taskRR, stores it in the intent under ARG_SESSION_BUNDLE
     * and returns that same bundle.
     */
    fun populateSessionConstraints(intent: Intent): Bundle {
        intent.getExtras()
        val resultBundle = SessionConstraints.populateSessionConstraints(taskRR)
        intent.putExtra(ARG_SESSION_BUNDLE, resultBundle)
        return resultBundle
    }

    companion object {
        const val ARG_SESSION_BUNDLE = "session_constraint_bundle"
        const val HAL_KEY_SESSION_RESOURCE = "sessionLink"
        const val HAL_KEY_CONSTRAINTS = "constraints"
    }
}
