/*
 * Opens the details screen in recording mode for a clicked recording, with a shared-element
 * transition that carries the card's main image under the name "hero". The useChannelLogo flag
 * defaults to false; @JvmOverloads gives Java callers a one-argument constructor as well.
 */
package fi.lanrovia.hbx.api.client.tv.listener

import android.content.Intent
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import fi.lanrovia.hbx.api.client.tv.view.details.DetailsActivity
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia

class RecordingMediaClickListener @JvmOverloads constructor(fragment: Fragment, private val useChannelLogo: Boolean = false) : AbstractClickListener<RecordingProgramMedia>(fragment) {

    override fun onClick(item: RecordingProgramMedia, viewHolder: Presenter.ViewHolder) {
        val intent = Intent(fragment.activity, DetailsActivity::class.java)
        // The cast requires the row's presenter to render ImageCardView; any other view throws
        // ClassCastException here before anything starts.
        val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.requireActivity(),
                (viewHolder.view as ImageCardView).mainImageView,
                "hero").toBundle()
        intent.putExtra("mode", DetailsActivity.Mode.RECORDING)
        intent.putExtra("mediaItem", item.resourceHref)
        // When the flag is false the extra is left out rather than written as false.
        if (useChannelLogo) {
            intent.putExtra("useChannelLogo", true)
        }
        fragment.startActivity(intent, bundle)
    }
}
