/*
 * Opens the VOD grid for a clicked media provider, with a FilterContext built from the provider's
 * name and datalist term. When the provider needs conditional authorisation and also has a form
 * link, that link's href is added as unlockFormLink.
 */
package fi.lanrovia.hbx.api.client.tv.listener

import android.content.Intent
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.leanback.widget.Presenter
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.view.grid.GridActivity
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider

class MediaProviderClickListener(fragment: Fragment) : AbstractClickListener<MediaProvider>(fragment) {

    override fun onClick(item: MediaProvider, viewHolder: Presenter.ViewHolder) {
        val intent = Intent(fragment.activity, GridActivity::class.java)
        val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.requireActivity()).toBundle()
        intent.putExtra("mode", GridActivity.Mode.VOD)
        intent.putExtra("title", item.name)
        intent.putExtra("filterContext", buildFilterContext(item))
        // Both checks must pass; a provider that needs authorisation but has no form link opens
        // the grid without the unlock extra.
        if (item.needsConditionalAuth() && item.conditionalAuthFormLink != null) {
            intent.putExtra("unlockFormLink", item.conditionalAuthFormLink!!.href)
        }
        fragment.startActivity(intent, bundle)
    }

    /**
     * Restricts a VOD-profile filter to a one-element providers array holding only this provider's
     * datalist term, titled with the provider's name.
     */
    private fun buildFilterContext(item: MediaProvider) =
            FilterContext.builder()
                    .type(FilterContext.Profile.VOD)
                    .title(item.name)
                    .providers(arrayOf(item.datalistTerm))
                    .build()
}
