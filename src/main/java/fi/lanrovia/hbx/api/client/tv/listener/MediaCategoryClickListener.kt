/*
 * Opens a grid for a clicked media category, choosing a further category grid or the VOD grid from
 * the category's level. Both carry the category title and the filter context fixed at
 * construction, so every category clicked through one listener shares the same filter.
 */
package fi.lanrovia.hbx.api.client.tv.listener

import android.content.Intent
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.leanback.widget.Presenter
import com.google.common.base.Preconditions
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.view.grid.GridActivity
import fi.lanrovia.hbx.api.hal.data.filter.MediaCategoryLevelTerm
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory

class MediaCategoryClickListener(fragment: Fragment, filterContext: FilterContext) :
    AbstractClickListener<MediaCategory>(fragment) {

    /**
     * checkNotNull rejects a null filter at construction with NullPointerException, so onClick
     * always has a filter to pass on.
     */
    private val filterContext: FilterContext = Preconditions.checkNotNull(filterContext)

    override fun onClick(item: MediaCategory, viewHolder: Presenter.ViewHolder) {
        val intent = Intent(fragment.activity, GridActivity::class.java)
        val bundle =
            ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.requireActivity()).toBundle()

        // Compared strictly: with a cut-off of 3, level 2 gives CATEGORY while levels 3 and 4 give
        // VOD.
        intent.putExtra("mode",
            if (item.level < CATEGORY_LEVEL) GridActivity.Mode.CATEGORY else GridActivity.Mode.VOD)
        intent.putExtra("title", item.title)
        intent.putExtra("filterContext", filterContext)

        fragment.startActivity(intent, bundle)
    }

    companion object {
        // Categories below the sub-collection level open another category grid.
        val CATEGORY_LEVEL = Integer.parseInt(MediaCategoryLevelTerm.SUB_COLLECTION.value)
    }
}
