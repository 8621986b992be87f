/*
 * Turns a long press or long click on a media view into a drag for pushing the item to a device.
 * The listener fetches the item's resource link, with a view parameter of extended, on the thread
 * pool. DragDropFetchTask then reads the response as Media, puts a PushIntentFragment holding it
 * into the fragmentDropTargets container and starts dragging the pressed view. Both gesture
 * callbacks lead to loadExtendedMedia, and setMediaItem changes the item that the next press
 * loads.
 */
package fi.lanrovia.hbx.api.client.ui.listener

import android.annotation.TargetApi
import android.content.ClipData
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.PushIntentFragment
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.appendParameterToUrl
import java.lang.ref.WeakReference

/**
 * OnLongClickListener implementation.
 */
class PushGestureListener(
  private val mContext: Context,
  val view: View?,
  private var mMediaItem: HalResource?
) : GestureDetector.SimpleOnGestureListener(), View.OnLongClickListener {

  /**
   * Handles the AsyncTasks for loading the resource and registering DragDropObjects
   */
  class DragDropFetchTask(context: Context, view: View) :
    AsyncHALContentTask(context, R.id.async_task_fetch_extended_media_devices) {

    /**
     * The view is held weakly so the pending request does not keep it alive. If it is gone by
     * onPostExecute, get() returns null and no drag starts.
     */
    private val viewRef: WeakReference<View> = WeakReference(view)

    override fun onPostExecute(result: Void?) {
      val representation = taskRR
      val context = context

      // The drop target fragment can only be added to an AppCompatActivity
      if (representation != null && context is AppCompatActivity) {
        // An IllegalStateException from this block, such as a fragment commit after the activity
        // saved its state, is logged rather than thrown.
        try {
          // Show the extended media in the drop target fragment
          val responseMedia = HalObjectInstantiator.getObjectFromReadableRepresentation(representation) as Media
          val dropTargets = Fragment.instantiate(context, PushIntentFragment::class.java.name) as PushIntentFragment
          dropTargets.setMedia(responseMedia)
          // If the current layout has no drop-target container, neither the fragment nor the drag
          // is started. The early return still runs the base onPostExecute first.
          if (context.findViewById<View>(R.id.fragmentDropTargets) == null) {
            super.onPostExecute(result)
            return
          }
          context.supportFragmentManager.beginTransaction().replace(R.id.fragmentDropTargets, dropTargets,
            "push to device")
            .commit()

          // The dragged view is passed as the drag's local state, so a drop handler can read it
          // back from the DragEvent.
          viewRef.get()?.let { view ->
            val shadowBuilder = View.DragShadowBuilder(view)
            val data = ClipData.newPlainText("", "")

            // startDragAndDrop exists only from API 24, so older releases use startDrag with the
            // same arguments.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              view.startDragAndDrop(data, shadowBuilder, view, 0)
            } else {
              view.startDrag(data, shadowBuilder, view, 0)
            }
            view.setOnDragListener(DragListener(this, dropTargets))
          }
        } catch (e: IllegalStateException) {
          Log.e(TAG, "Drag drop issue", e)
        }
      }
      super.onPostExecute(result)
    }
  }

  /**
   * Loads the extended view of the media item and starts dragging it.
   */
  private fun loadExtendedMedia() {
    // The property is copied to a local so the null check holds for the mutable field. Nothing
    // happens without an item, a view or a resource link.
    val mediaItem = mMediaItem
    if (mediaItem != null && view != null) {
      val loadSectionsTask: AsyncTask<String, Int?, Void?> = DragDropFetchTask(mContext, view)
      mediaItem.resourceLink?.let {
        loadSectionsTask.executeOnExecutor(
          AsyncTask.THREAD_POOL_EXECUTOR,
          it.href.appendParameterToUrl(
            "view",
            "extended"
          )
        )
      }
    }
  }

  /** {@inheritDoc} */
  override fun onLongClick(v: View): Boolean {
    loadExtendedMedia()
    // Returning true consumes the long click, so no further long-click handling runs.
    return true
  }

  /** {@inheritDoc} */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  override fun onLongPress(e: MotionEvent) {
    loadExtendedMedia()
  }

  /**
   * Replaces the media item that is loaded on a long press.
   */
  fun setMediaItem(mediaItem: Media) {
    mMediaItem = mediaItem
  }

  companion object {
    /**
     * Tag for logging.
     */
    val TAG: String = PushGestureListener::class.java.simpleName
  }
}
