package fi.lanrovia.hbx.api.client.ui.listener

import android.view.DragEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import fi.lanrovia.hbx.api.client.ui.PushIntentFragment

/**
 * Set on the dragged view: when the drag ends, dropped or not, the device drop targets are taken
 * away again.
 */
class DragListener(
  private val task: PushGestureListener.DragDropFetchTask,
  private val dropTargets: PushIntentFragment
) : View.OnDragListener {

  override fun onDrag(v: View, event: DragEvent): Boolean {
    if (event.action == DragEvent.ACTION_DRAG_ENDED) {
      v.setOnDragListener(null)
      (task.context as? AppCompatActivity)?.supportFragmentManager?.let {
        if (!it.isDestroyed) {
          it.beginTransaction().remove(dropTargets).commitAllowingStateLoss()
        }
      }
    }
    // true keeps the drag events coming to this view until the drag ends.
    return true
  }
}
