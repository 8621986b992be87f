/*
 * Handles clicks by action code. It either opens search with the VOD grid's title and filter
 * context, or reports a recording button click through the expandable recordings adapter's
 * listener. A target that does not match its code fails with ClassCastException.
 */
package app.ui.listeners

import android.content.Intent
import android.view.View
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.tv.view.grid.VodGridFragment
import fi.lanrovia.hbx.api.client.tv.view.search.SearchActivity
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingsMediaExpandableRVAdapter
import fi.lanrovia.naszawizja.R
import org.koin.core.component.KoinComponent

class VodClickListener(private val target: KoinComponent, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // 0: search button of the VOD grid; any other value: recording button in the adapter
        when (action) {
            0 -> {
                val newTarget = target as VodGridFragment
                newTarget.startActivity(Intent(newTarget.activity, SearchActivity::class.java).apply {
                    putExtra("title", newTarget.filterContext.title)
                    putExtra("contexts", ImmutableList.of(newTarget.filterContext))
                })
            }
            else -> {
                val newTarget = target as RecordingsMediaExpandableRVAdapter
                // Unlike the program button path in RecordingClickListener, here the clicked
                // view's own tag is the recording view holder, with no item view in between.
                val viewHolder = v.tag as RecordingsMediaExpandableRVAdapter.RecordingViewHolder

                // Skipped when the holder has no media item; the id passed is always
                // R.id.button_details, whichever view was clicked.
                viewHolder.mediaItem?.let {
                    newTarget.recordingButtonClickListener.recordingButtonClicked(
                        v,
                        it,
                        R.id.button_details
                    )
                }
            }
        }
    }
}
