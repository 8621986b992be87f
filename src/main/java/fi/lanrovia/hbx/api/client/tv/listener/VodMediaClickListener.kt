/*
 * Opens the details screen in VOD mode for a clicked VOD item, passing its resource href as
 * mediaItem. The card's main image is the shared "hero" element of the transition, as in the
 * recording listener, but with no extra flags.
 */
package fi.lanrovia.hbx.api.client.tv.listener

import android.content.Intent
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import fi.lanrovia.hbx.api.client.tv.view.details.DetailsActivity
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia

class VodMediaClickListener(
        fragment: Fragment) : AbstractClickListener<VodMedia>(fragment) {

    override fun onClick(item: VodMedia, viewHolder: Presenter.ViewHolder) {
        val intent = Intent(fragment.activity, DetailsActivity::class.java)
        // The view holder must hold an ImageCardView; any other view throws ClassCastException
        // before the intent is started.
        val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.requireActivity(),
                (viewHolder.view as ImageCardView).mainImageView,
                "hero").toBundle()
        intent.putExtra("mode", DetailsActivity.Mode.VOD)
        intent.putExtra("mediaItem", item.resourceHref)
        fragment.startActivity(intent, bundle)
    }
}
