/*
 * Opens a grid screen for a clicked media bucket. The intent carries the bucket name as the title,
 * the listener's filter context, a grid mode chosen from the listener's type and the link the grid
 * should load.
 */
package fi.lanrovia.hbx.api.client.tv.listener

import android.content.Intent

import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.leanback.widget.Presenter

import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.view.grid.GridActivity
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket

class BucketClickListener(fragment: Fragment, val type: Type,
                          val filterContext: FilterContext
) : AbstractClickListener<MediaBucket<*>>(fragment) {

    /**
     * Selects the grid mode passed to GridActivity and whether a season link may replace the
     * bucket link.
     */
    enum class Type {
        RECORDING,
        VOD,
        PROGRAM
    }

    override fun onClick(item: MediaBucket<*>, viewHolder: Presenter.ViewHolder) {
        // A bucket without a media link is ignored and no screen opens.
        val mediaLink = item.mediaLink ?: return

        val intent = Intent(fragment.activity, GridActivity::class.java)
        // requireActivity() throws if the fragment is not attached to an activity.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.requireActivity()).toBundle()

        intent.putExtra("title", item.name)
        intent.putExtra("filterContext", filterContext)

        when (type) {
            Type.RECORDING -> {
                intent.putExtra("mode", GridActivity.Mode.RECORDING)
                intent.putExtra("bucketLink", mediaLink.href)
            }
            Type.VOD -> {
                intent.putExtra("mode", GridActivity.Mode.VOD)

                // If there is a season link, use that link instead
                val seasonLink = item.optionalSeasonMediaLink
                if (seasonLink != null) {
                    intent.putExtra("bucketLink", seasonLink.href)
                } else {
                    intent.putExtra("bucketLink", mediaLink.href)
                }
            }
            Type.PROGRAM -> {
                intent.putExtra("mode", GridActivity.Mode.PROGRAM)
                intent.putExtra("bucketLink", mediaLink.href)
            }
        }

        fragment.startActivity(intent, options)
    }
}
