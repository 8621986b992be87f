/*
 * Base bottom sheet that keeps track of the HAL content tasks its subclasses start, finds them by
 * task id, and cancels them when the fragment is destroyed or its activity is finishing. Tasks
 * come in through registerOnFinishedListener, which drops any earlier task with the same id and
 * any finished task before adding the new one. The done callback reports whether the fragment is
 * still attached.
 */
package fi.lanrovia.hbx.api.hal.ui

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Bottom sheet base class for fragments that load HAL resources through async tasks.
 * Lifecycle methods cancel the running tasks when the fragment is destroyed or its activity is finishing.
 */
open class DataAccessBottomSheetDialogFragment : BottomSheetDialogFragment(), AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks {

    /**
     * Lazy, so requireContext runs on first use rather than at construction, when no context is
     * attached yet.
     */
    val mPlaybackStarter by lazy { PlaybackStarterDelegate(requireContext()) }
    override val callbackContext: Context get() = requireContext()

    var mFragmentRR: ReadableRepresentation? = null
    /**
     * The copy-on-write list iterates over a snapshot, so registerOnFinishedListener can remove
     * entries inside forEach without a concurrent modification error.
     */
    var mAsyncTasks: CopyOnWriteArrayList<AsyncHALContentTaskBase<*>> = CopyOnWriteArrayList()
    var mImageFetcherList: MutableList<ImageFetcher> = ArrayList()
    private var halResourceTransformFactory: HalResourceTransformFactory? = null
    var mHalResourceTransformFactory: HalResourceTransformFactory
        // Created on first use, the activity is not attached yet while the fragment is constructed
        get() = halResourceTransformFactory
            ?: HalResourceTransformFactory(requireActivity()).also { halResourceTransformFactory = it }
        set(value) {
            halResourceTransformFactory = value
        }

    fun init() {}

    fun getLastResponseCodeForTask(iD: Int): Int {
        // Returns the code of the first task with a matching id; for an unknown id such as 5 it
        // logs and returns -1.
        for (task in mAsyncTasks.filter { it.taskID == iD }) return task.lastResponseCode
        Log.e(TAG, "Task with id '$iD' was not found")
        return -1
    }

    fun getTaskObjectForId(id: Int): AsyncHALContentTaskBase<*>? =
        mAsyncTasks.find { it.taskID == id }

    fun getTaskObjectListForId(id: Int): List<AsyncHALContentTaskBase<*>> =
        mAsyncTasks.filter { it.taskID == id }.toMutableList().toList()

    override fun registerOnFinishedListener(asyncTask: AsyncHALContentTaskBase<*>) {
        // Clear old tasks with the same id and tasks that are finished
        mAsyncTasks.forEach {
            // Finished tasks of any id are pruned here as well, so the list holds only unfinished
            // tasks and the one just added.
            if (it.taskID == asyncTask.taskID || it.status == AsyncTask.Status.FINISHED) {
                mAsyncTasks.remove(it)
            }
        }
        mAsyncTasks.add(asyncTask)
    }

    override fun onPreExecuteAsyncHALContentTask(taskID: Int) {}

    /**
     * Returns false once the fragment has lost its activity or is no longer added.
     */
    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, response: HalResponse<ReadableRepresentation>): Boolean = activity != null && isAdded

    override fun onAsyncHALContentTaskCanceled(taskID: Int) {}

    @Override
    override fun onDestroy() {
        // Running tasks are cancelled before the base class tears down the fragment.
        mAsyncTasks.forEach { it.cancel(true) }
        super.onDestroy()
    }


    @Override
    override fun onPause() {
        super.onPause()
        // Only a finishing activity cancels tasks here; an ordinary pause leaves them running.
        if (activity?.isFinishing == true) mAsyncTasks.forEach { it.cancel(true) }
    }

    fun registerImageFetcher(imageFetcher: ImageFetcher) {
        mImageFetcherList.add(imageFetcher)
    }
    companion object {
        val TAG = "DataAccessBottomSheetDialogFragment"
    }

}
