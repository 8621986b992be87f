/*
 * Handles two kinds of click, picked by an action code, for a target typed only as a Koin
 * component. It either opens search from the recording grid with its filter context, or passes a
 * program button click to the expandable recordings adapter's listener. A target of the wrong type
 * for its code throws ClassCastException when clicked.
 */
package app.ui.listeners

import android.content.Intent
import android.view.View
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.tv.view.grid.RecordingGridFragment
import fi.lanrovia.hbx.api.client.tv.view.search.SearchActivity
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingsMediaExpandableRVAdapter
import org.koin.core.component.KoinComponent

class RecordingClickListener(private val target: KoinComponent, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // 0: search button of the recording grid; any other value: program button in the adapter
        when (action) {
            0 -> {
                val newTarget = (target as RecordingGridFragment)
                newTarget.startActivity(Intent(newTarget.activity, SearchActivity::class.java).apply {
                    putExtra("title", newTarget.filterContext.title)
                    putExtra("contexts", ImmutableList.of(newTarget.filterContext))
                })
            }

            else -> {
                val newTarget = (target as RecordingsMediaExpandableRVAdapter)
                // the clicked view's tag is the item view, whose tag is the view holder
                val viewHolder = (v.tag as View).tag as RecordingsMediaExpandableRVAdapter.ProgramViewHolder

                // Nothing is passed on when the holder has no media item. Otherwise the clicked
                // view, the item and the view's own id go to the listener, so the id tells which
                // button was pressed.
                viewHolder.mediaItem?.let {
                    newTarget.recordingButtonClickListener.programButtonClicked(
                        v,
                        it,
                        v.id
                    )
                }
            }
        }
    }
}
