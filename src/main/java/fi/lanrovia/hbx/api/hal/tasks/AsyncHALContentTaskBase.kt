/*
 * Runs a HAL request as an Android AsyncTask and reports each stage to a callbacks object under a
 * fixed task ID. The constructors get the callbacks either by casting the context or from a
 * listener, and they register the task with those callbacks. Subclasses do the request in
 * doInBackground; that step must set mHalReader and taskRR. onPreExecute and onCancelled pass
 * straight to the callbacks. onPostExecute reports a missing connection, wraps the response code,
 * the result and any error representation in a HalResponse, delivers it to
 * onAsyncHALContentTaskDone, and then clears taskRR.
 */
package fi.lanrovia.hbx.api.hal.tasks

import android.app.Service
import android.content.Context
import android.os.AsyncTask
import android.view.Gravity
import android.widget.Toast
import com.google.common.base.Joiner
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.naszawizja.R
import java.util.concurrent.Executor
import support.Logger

/**
 * Base class for fetching content by using HalReader from a given HAL API url.
 */
abstract class AsyncHALContentTaskBase<Param> : AsyncTask<Param, Int?, Void?> {
    /**
     * Used for toasts and string lookup, and it decides whether a connection failure is shown as a
     * toast or only logged.
     */
    val context: Context
    /**
     * Holds the arguments passed to execute. It is set by the base doInBackground and read only by
     * the service log line; it stays null until then.
     */
    @JvmField
    protected var params: Array<out Param>? = null
    /**
     * Receives every lifecycle event, keyed by taskID.
     */
    var callbacks: AsyncHALContentTaskBaseCallbacks

    /**
     * lateinit, so a subclass must assign it in doInBackground. onPostExecute reads responseCode
     * from it unconditionally, so a missing assignment throws UninitializedPropertyAccessException
     * on the UI thread.
     */
    lateinit var mHalReader: HalReader
    val taskID: Int
    /**
     * The fetched representation. onPostExecute treats null as failure and then asks the reader
     * for its error representation.
     */
    var taskRR: ReadableRepresentation? = null
    /**
     * Subclasses store the reader's response code here after their request.
     */
    var lastResponseCode = 0
    var lastErrorMessage: String? = null

    /**
     * The context must itself implement the callbacks. A failed cast is rethrown with an
     * explanatory message, and registration happens before the constructor returns.
     */
    constructor(context: Context, taskID: Int) {
        this.context = context
        try {
            callbacks = context as AsyncHALContentTaskBaseCallbacks
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity must implement AsyncHALContentTaskCallbacks.")
        }
        this.taskID = taskID
        callbacks.registerOnFinishedListener(this)
    }

    /**
     * The context comes from the listener's callbackContext, so the listener alone supplies both
     * roles.
     */
    constructor(callbackListener: AsyncHALContentTaskBaseCallbacks, taskID: Int) {
        context = callbackListener.callbackContext
        callbacks = callbackListener
        this.taskID = taskID
        callbackListener.registerOnFinishedListener(this)
    }

    /**
     * Copies the context, ID, pending result and callbacks. It does not call
     * registerOnFinishedListener, and it does not copy params or mHalReader.
     */
    constructor(asyncHALContentTask: AsyncHALContentTaskBase<*>) {
        context = asyncHALContentTask.context
        taskID = asyncHALContentTask.taskID
        taskRR = asyncHALContentTask.taskRR
        callbacks = asyncHALContentTask.callbacks
    }

    /**
     * Only records params and returns null. Subclasses call this through super and then do their
     * own work.
     */
    override fun doInBackground(vararg params: Param): Void? {
        this.params = params
        return null
    }

    override fun onCancelled() {
        super.onCancelled()
        callbacks!!.onAsyncHALContentTaskCanceled(taskID)
    }

    override fun onCancelled(aVoid: Void?) {
        super.onCancelled(aVoid)
    }

    // Runs in the UI thread before {@link #doInBackground}
    override fun onPreExecute() {
        callbacks!!.onPreExecuteAsyncHALContentTask(taskID)
        super.onPreExecute()
    }

    // Runs in the UI thread after {@link #doInBackground}.
    // The specified result is the value returned by {@link #doInBackground}.
    override fun onPostExecute(result: Void?) {
        // A response code of -1 is the only case reported as a connection problem. An Activity
        // shows a centred toast, and a Service logs the code together with params joined by ", ",
        // for example "a, b".
        if (mHalReader!!.responseCode == -1) { // this happens only if "Your device is not connected to internet" or alike
            if (context is DataAccessActivity) {
                val toast = Toast.makeText(context, R.string.error_no_network_connection, Toast.LENGTH_LONG)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                Logger.log(StringBuilder("Activity: "), context.getString(R.string.error_no_network_connection), tag)
            } else if (context is Service) {
                Logger.log(StringBuilder("Service: " + context.getString(R.string.error_no_network_connection) + ", response code: " + mHalReader!!.responseCode + ", params: "), params?.let { Joiner.on(", ").join(it) }, tag)
            }
        }
        super.onPostExecute(result)

        // if the content task was a failure, get the error message
        var errorMsgRr: ReadableRepresentation? = null
        // The error representation is fetched only when there is no result. On success errorMsgRr
        // stays null.
        if (taskRR == null) {
            errorMsgRr = mHalReader!!.errorResponseRR
        }
        val halResponse = HalResponse<ReadableRepresentation>(mHalReader!!.responseCode, taskRR,
                errorMsgRr)
        // The adapter argument is always null here. Only subclasses that override this method pass
        // one.
        callbacks!!.onAsyncHALContentTaskDone(taskID, null, halResponse)
        // Cleared after delivery, so the task no longer keeps the representation.
        taskRR = null
    }

    interface AsyncHALContentTaskBaseCallbacks {
        val callbackContext: Context

        /**
         *
         * @param taskID
         * @param response
         * @return true, if result was handled, false otherwise.
         */
        fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, response: HalResponse<ReadableRepresentation>): Boolean
        fun onPreExecuteAsyncHALContentTask(taskID: Int)
        fun onAsyncHALContentTaskCanceled(taskID: Int)
        fun registerOnFinishedListener(asyncTask: AsyncHALContentTaskBase<*>)
    }

    /**
     * A no-op callbacks object. Done returns false, which the interface documents as "not
     * handled", and registration is ignored.
     */
    open class DummyAsyncHALContentTaskCallbackHandler(override val callbackContext: Context) : AsyncHALContentTaskBaseCallbacks {
        override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, response: HalResponse<ReadableRepresentation>): Boolean {
            return false
        }

        override fun onPreExecuteAsyncHALContentTask(taskID: Int) {}
        override fun onAsyncHALContentTaskCanceled(taskID: Int) {}
        override fun registerOnFinishedListener(asyncTask: AsyncHALContentTaskBase<*>) {}
    }

    companion object {
        private val tag = "AsyncHALContentTask"
        val SKIP_NULL_CHECK_TASKS: List<Int> = listOf(
                R.id.async_task_create_playback_session,
                R.id.async_task_fetch_menu,
                R.id.async_task_push_to_device)
        /**
         * Exposes the executor of the hbx data AsyncTask under this class.
         */
        val THREAD_POOL_EXECUTOR: Executor = fi.lanrovia.hbx.api.hal.data.AsyncTask.THREAD_POOL_EXECUTOR
    }
}
