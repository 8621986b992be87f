package fi.lanrovia.hbx.api.hal.tasks

import android.content.Context
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import com.theoryinpractise.halbuilder.api.RepresentationException
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import java.net.HttpURLConnection

open class AsyncHALContentTask : AsyncHALContentTaskBase<String> {

    var jsonData: String? = null
    private var filter: MediaQueryFilter? = null

    constructor(context: Context, taskID: Int) : super(context, taskID)

    /** Constructs a shallow copy of the passed asyncHALContentTask.
     * @param asyncHALContentTask Existing object to copy the values from.
     */
    constructor(asyncHALContentTask: AsyncHALContentTask) : super(asyncHALContentTask) {
        // The filter reference is shared with the source task, not duplicated.
        this.filter = asyncHALContentTask.filter
        this.jsonData = asyncHALContentTask.jsonData
    }

    constructor(callbackListener: AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks, taskID: Int) : super(
        callbackListener,
        taskID
    )

    fun setFilter(filter: MediaQueryFilter) {
        this.filter = filter
    }

    override fun doInBackground(vararg params: String): Void? {
        super.doInBackground(*params)

        // Initializes a new HalReader for this asynchronous task
        mHalReader = HalReader(context, "xrtv")

        // Figure out json to include in POST queries
        if (filter != null) {
            // A set filter overrides any jsonData assigned before execution.
            jsonData = filter.toString()
        }

        // For each requested url, perform a GET, or POST query, or follow a relation link
        for (url in params) {
            // Only the first URL is fetched directly. Each later param is a relation followed from
            // the previous result.
            if(taskRR == null) {
                if (jsonData != null) { // If we've json data, perform POST query
                    // For the media query URL, the query is posted first and its resource link is
                    // fetched. Plain POST to the URL is the fallback when either step yields
                    // nothing.
                    taskRR = if (url == HttpClientHelper.getMediaQueryUrl(context)) {
                        // First try the resource link of the posted query
                        var rr: ReadableRepresentation? = mHalReader?.postHalBuilder(jsonData!!)
                        val pageable = rr?.resourceLink
                        if (rr == null || pageable == null) {
                            mHalReader?.postHal(url, jsonData!!)
                        } else mHalReader?.getHal(pageable) ?: mHalReader?.postHal(url, jsonData!!)
                    } else mHalReader?.postHal(url, jsonData!!)
                    // jsonData is consumed here, so a task posts at most once.
                    jsonData = null
                } else { // perform GET query
                    taskRR = mHalReader?.getHal(url)
                }
            }else{
                // Get the relation from the HAL resource
                taskRR=mHalReader?.getHalFromRelLink(taskRR,url)
            }

            lastResponseCode = mHalReader!!.responseCode
            when (lastResponseCode) {
                // Only 403 and 500 set the message. An unparsable error body gives null, and other
                // codes leave the previous message.
                HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_INTERNAL_ERROR -> lastErrorMessage = try {
                    mHalReader?.errorResponseRR?.getValue("message") as? String
                } catch (_:RepresentationException){ null }
            }

            // A step with no result ends the chain, since later relations need it.
            if(taskRR == null || isCancelled) break
        }
        return null
    }

    companion object
}
