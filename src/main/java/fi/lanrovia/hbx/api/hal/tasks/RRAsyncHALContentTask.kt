/*
 * Turns taskRR into HalResource items with transform and adds them to an adapter. When no adapter
 * was given, it creates one by reflection from typeArgumentClass. onPostExecute replaces the base
 * version without calling it. As a result there is no connection toast, taskRR is not cleared, and
 * the callback gets the adapter and a HalResponse with a null error.
 */
package fi.lanrovia.hbx.api.hal.tasks

import android.content.Context
import android.util.Log
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.transform.ListTransform
import java.util.Arrays

class RRAsyncHALContentTask<T : ReadableRepresentationAdapter?> : AsyncHALContentTask {
    private var adapter: T?
    var transform: ListTransform<out HalResource>? = null
        private set
    private var mediaLayoutSelector: MediaLayoutSelector? = null
    var imageFetcher: ImageFetcher? = null
    /**
     * Must name a class with a public constructor that takes a single Context, or reflection
     * fails.
     */
    private var typeArgumentClass: Class<T>? = null

    /**
     * This constructor leaves transform null, so checkNotNull in doInBackground throws
     * IllegalStateException once a representation arrives.
     */
    constructor(context: Context?, taskID: Int) : super(context!!, taskID) {
        adapter = null
    }

    constructor(callbacks: AsyncHALContentTaskBaseCallbacks?, taskID: Int, transform: ListTransform<out HalResource>?, adapter: T?) : super(callbacks!!, taskID) {
        this.adapter = adapter
        this.transform = transform
    }

    /**
     * Shares the adapter instance with the copied task rather than creating a new one.
     */
    constructor(aRRAsyncHALContentTask: RRAsyncHALContentTask<T>) : super(aRRAsyncHALContentTask) {
        adapter = aRRAsyncHALContentTask.adapter
        transform = aRRAsyncHALContentTask.transform
        mediaLayoutSelector = aRRAsyncHALContentTask.mediaLayoutSelector
        typeArgumentClass = aRRAsyncHALContentTask.typeArgumentClass
        imageFetcher = aRRAsyncHALContentTask.imageFetcher
    }

    constructor(typeArgumentClass: Class<T>?, callbackListner: AsyncHALContentTaskBaseCallbacks?, mediaLayoutSelector: MediaLayoutSelector,
                transform: ListTransform<out HalResource>?, taskID: Int) : super(callbackListner!!, taskID) {
        this.transform = transform
        adapter = null
        this.mediaLayoutSelector = mediaLayoutSelector
        this.typeArgumentClass = typeArgumentClass
        imageFetcher = null
    }

    override fun doInBackground(vararg params: String): Void? {
        super.doInBackground(*params)
        if (taskRR == null) {
            Log.i(TAG, "Readable resource was null for:" + Arrays.toString(params))
            return null
        }
        if (isCancelled) {
            return null
        }

        // A null transform result becomes an empty list, so the adapter still receives an add
        // call.
        val data: List<HalResource?> = checkNotNull(transform).apply(taskRR) ?: emptyList()
        if (adapter == null) {
            try {
                adapter = typeArgumentClass!!.getConstructor(Context::class.java).newInstance(context)
                if (adapter != null) {
                    adapter!!.initAdapter(mediaLayoutSelector, imageFetcher)
                }
            } catch (e: ReflectiveOperationException) {
                e.printStackTrace()
            }
        }
        if (!isCancelled) {
            adapter?.add(data)
        }
        return null
    }

    override fun onPostExecute(result: Void?) {
        // A cancelled task sends no done callback; the base onCancelled reports the cancellation
        // instead.
        if (isCancelled) {
            return
        }
        // mHalReader must have been initialized during doInBackground, as in the base class.
        callbacks!!.onAsyncHALContentTaskDone(taskID, adapter, HalResponse<ReadableRepresentation>(mHalReader!!.responseCode, taskRR, null))
    }

    companion object {
        private val TAG = "RRAsyncHALContentTask"
    }
}
