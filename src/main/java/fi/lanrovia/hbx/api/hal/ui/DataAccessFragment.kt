/*
 * Provides a base fragment that keeps a registry of running HAL content tasks, answers their
 * callbacks and cancels them with its lifecycle. Tasks are registered through
 * registerOnFinishedListener, which replaces any entry with the same ID and prunes finished ones.
 * The lookup methods then read a task's last error or response code by ID. When a task ends
 * without a result, the done callback marks the user logged out on a 401, or shows a no-data toast
 * on another non-OK code, unless the ID is exempt.
 */
package fi.lanrovia.hbx.api.hal.ui

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate
import fi.lanrovia.naszawizja.R
import org.koin.android.ext.android.getKoinScope
import org.koin.android.ext.android.inject
import java.net.HttpURLConnection
import java.util.concurrent.CopyOnWriteArrayList

open class DataAccessFragment : Fragment(), AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks {

	var mFragmentRR : ReadableRepresentation? = null

	internal val channelMediaRepository: ChannelMediaRepository by inject()

	public override val callbackContext: Context
		get() = requireContext()

	/**
	 * Returns the last error message of the first registered task with this ID, or logs the miss
	 * and returns null.
	 */
	fun getLastErrorMessageForTask(id: Int): String? {
		val task = tasks.firstOrNull { it.taskID == id }
		if (task != null) {
			return task.lastErrorMessage
		} else {
			Log.e(TAG, "Task with id '$id' was not found")
		}
		return null
	}

	/**
	 * -1 means no task with this ID is registered, so it never matches 401 or HTTP_OK in the done
	 * callback.
	 */
	fun getLastResponseCodeForTask(id: Int): Int {
		val task = tasks.firstOrNull { it.taskID == id }
		if (task != null) {
			return task.lastResponseCode
		} else {
			Log.e(TAG, "Task with id '$id' was not found")
		}
		return -1
	}

	fun getTaskObjectForId(id: Int): AsyncHALContentTaskBase<*>? {
		return tasks.firstOrNull { it.taskID == id }
	}

	/**
	 * Unlike getTaskObjectForId, returns every match, or an empty list when none match.
	 */
	fun getTaskObjectListForId(id: Int): List<AsyncHALContentTaskBase<*>> {
		return tasks.filter {
			it.taskID == id
		}
	}

	open fun init() {}

	override fun onAsyncHALContentTaskCanceled(taskID: Int) {}

	/**
	 * Normal handling of AsyncHALContentTask result.
	 */
	override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, response: HalResponse<ReadableRepresentation>): Boolean {

		// A missing result with status 401 flags the shared AppViewModel as logged out. IDs in
		// SKIP_NULL_CHECK_TASKS bypass both branches.
		if (result == null && getLastResponseCodeForTask(taskID) == 401 && !AsyncHALContentTaskBase.Companion.SKIP_NULL_CHECK_TASKS.contains(taskID)) {
			val appVM: AppViewModel = getKoinScope().get()
			appVM.isLoggedIn = false

		} else if (result == null && !AsyncHALContentTaskBase.Companion.SKIP_NULL_CHECK_TASKS.contains(taskID) && getLastResponseCodeForTask(taskID) != HttpURLConnection.HTTP_OK) {
			// The toast needs an activity, so a detached fragment shows nothing.
			if (activity != null) {
				Toast.makeText(activity!!, StringService.getText(requireContext(), R.string.error_server_no_data), Toast.LENGTH_LONG).show()
			}
		}

		// The result is true only while the fragment has an activity and is added, whichever
		// branch ran.
		return activity != null && isAdded
	}

	override fun onDestroy() {
		for (task in tasks) {
			task.cancel(true)
		}
		super.onDestroy()
	}

	override fun onPause() {
		super.onPause()
		// Tasks are cancelled here only when the activity is finishing, so an ordinary pause
		// leaves them running; onDestroy cancels them in any case.
		if (activity != null && activity!!.isFinishing) {
			for (task in tasks) {
				task.cancel(true)
			}
		}
	}

	override fun onPreExecuteAsyncHALContentTask(taskID: Int) {}

	fun registerImageFetcher(imageFetcher: ImageFetcher) {
		mImageFetcherList.add(imageFetcher)
	}

	/**
	 * Removing inside the loop works because a CopyOnWriteArrayList iterator walks a snapshot.
	 * Example: with A (id 3, running) and B (id 5, finished), registering C (id 3) removes both
	 * and leaves only C.
	 */
	override fun registerOnFinishedListener(asyncTask: AsyncHALContentTaskBase<*>) {
		for (task in tasks) {
			if (task.taskID == asyncTask.taskID || task.getStatus() == AsyncTask.Status.FINISHED) {
				tasks.remove(task)
			}
		}
		tasks.add(asyncTask)
	}

	private var tasks = CopyOnWriteArrayList<AsyncHALContentTaskBase<*>>()

	var mImageFetcherList: MutableList<ImageFetcher> = mutableListOf()

	val mHalResourceTransformFactory: HalResourceTransformFactory by inject()


	/**
	 * Lazy, because requireContext throws before the fragment is attached.
	 */
	val mPlaybackStarter: PlaybackStarterDelegate by lazy { PlaybackStarterDelegate(requireContext()) }

	companion object {
		val TAG = DataAccessFragment::class.java.simpleName
	}
}
