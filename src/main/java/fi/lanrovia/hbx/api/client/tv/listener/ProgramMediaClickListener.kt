/*
 * Opens the details screen in program mode for a clicked program item, passing only its resource
 * href as mediaItem. The transition has no shared element, unlike the recording and VOD listeners.
 */
package fi.lanrovia.hbx.api.client.tv.listener

import android.content.Intent
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.leanback.widget.Presenter
import fi.lanrovia.hbx.api.client.tv.view.details.DetailsActivity
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia

class ProgramMediaClickListener(fragment: Fragment) : AbstractClickListener<ProgramMedia>(fragment) {

    override fun onClick(item: ProgramMedia, viewHolder: Presenter.ViewHolder) {
        val intent = Intent(fragment.activity, DetailsActivity::class.java)
        val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.requireActivity()).toBundle()
        intent.putExtra("mode", DetailsActivity.Mode.PROGRAM)
        // The item itself is not put in the intent, only the href of its resource.
        intent.putExtra("mediaItem", item.resourceHref)
        fragment.startActivity(intent, bundle)
    }
}
