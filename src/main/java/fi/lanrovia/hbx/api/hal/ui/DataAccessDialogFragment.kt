package fi.lanrovia.hbx.api.hal.ui

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import androidx.appcompat.app.AppCompatDialogFragment
import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate
import org.koin.android.ext.android.getKoinScope
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Dialog base class for fragments that load HAL resources through async tasks.
 * Lifecycle methods cancel the running tasks when the fragment is destroyed or its activity is finishing.
 */
open class DataAccessDialogFragment : AppCompatDialogFragment(), AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks {

    companion object {
        val TAG = "DataAccessDialogFragment"
    }

    /**
     * Resolved from the Koin scope on first access, not when the fragment is constructed.
     */
    internal val channelMediaRepository : ChannelMediaRepository by lazy { getKoinScope().get() }

    var mFragmentRR: ReadableRepresentation? = null

    /**
     * Copy-on-write, so registerOnFinishedListener can remove entries while iterating; forEach
     * walks a snapshot and removals never throw ConcurrentModificationException.
     */
    var mAsyncTasks: CopyOnWriteArrayList<AsyncHALContentTaskBase<*>> = CopyOnWriteArrayList()

    var mImageFetcherList: MutableList<ImageFetcher> = ArrayList()

    /**
     * activity!! throws if this is first read before the fragment is attached; the factory then
     * keeps that first activity for the life of this instance.
     */
    val mHalResourceTransformFactory : HalResourceTransformFactory by lazy {HalResourceTransformFactory(activity!!)}

    /**
     * requireContext() runs on first use, so the first read must happen while the fragment is
     * attached.
     */
    val mPlaybackStarter by lazy{ PlaybackStarterDelegate(requireContext()) }
    /**
     * Get current fragment host context method override
     */
    override val callbackContext: Context get() = requireContext()

    /**
     * Get last response code for given task id.
     *
     * @param iD task id
     * @return last response code of the task, or -1 if no task was found
     */
    fun getLastResponseCodeForTask(iD: Int): Int {
        // Only the first task with this id is read; -1 means no task with that id is registered.
        for (task in mAsyncTasks.filter { it.taskID == iD }) return task.lastResponseCode
        Log.e(TAG, "Task with id '$iD' was not found")
        return -1
    }

    /**
     * Gets task object for ID.
     *
     * @param id taskID for retrieving the task
     * @return found task
     */
    fun getTaskObjectForId(id: Int): AsyncHALContentTaskBase<*>? =
        mAsyncTasks.find { it.taskID == id }

    /**
     * Gets task object list for ID.
     *
     * @param id taskID for retrieving the task
     * @return list of found tasks
     */
    fun getTaskObjectListForId(id: Int): List<AsyncHALContentTaskBase<*>> =
        mAsyncTasks.filter { it.taskID == id }.toMutableList().toList()

    /**
     * Register on finished listener.
     *
     * @param asyncTask task to register
     */
    override fun registerOnFinishedListener(asyncTask: AsyncHALContentTaskBase<*>) {
        // Clear old tasks with the same id and tasks that are finished
        mAsyncTasks.forEach {
            // A new task replaces any registered task with the same id; finished tasks are pruned
            // only here, when another task registers.
            if (it.taskID == asyncTask.taskID || it.status == AsyncTask.Status.FINISHED) {
                mAsyncTasks.remove(it)
            }
        }
        mAsyncTasks.add(asyncTask)
    }

    fun init() {

    }

    @Override
    override fun onDestroy() {
        // Running tasks are interrupted before the fragment is torn down.
        mAsyncTasks.forEach { it.cancel(true) }
        super.onDestroy()
    }

    @Override
    override fun onPause() {
        super.onPause()
        // A plain pause keeps tasks running; they are cancelled only when the activity is
        // finishing.
        if (activity?.isFinishing == true) mAsyncTasks.forEach { it.cancel(true) }
    }

    /**
     * Override method of async HAL content task called onAsyncHALContentTaskDone
     *
     * @param taskID task id
     * @param result resulted object from retrieved data
     * @param response response data
     * @return true if the fragment is still attached to its activity
     */
    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, response: HalResponse<ReadableRepresentation>): Boolean = activity != null && isAdded

    /**
     * Override methon for onAsyncHALContentTaskCanceled
     *
     * @param taskID task id
     */
    override fun onAsyncHALContentTaskCanceled(taskID: Int) { }

    @Override
    override fun onPreExecuteAsyncHALContentTask(taskID: Int) = Unit

    /**
     * Register given image fetcher
     */
    fun registerImageFetcher(imageFetcher: ImageFetcher) {
        mImageFetcherList.add(imageFetcher)
    }


}
