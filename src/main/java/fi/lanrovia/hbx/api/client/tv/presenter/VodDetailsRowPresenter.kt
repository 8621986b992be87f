/*
 * Uses the standard full-width details row but forces its overview area to a fixed height from
 * resources; the base presenter handles everything else.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.leanback.widget.DetailsOverviewLogoPresenter
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import fi.lanrovia.hbx.api.client.R

class VodDetailsRowPresenter(detailsPresenter: Presenter, logoPresenter: DetailsOverviewLogoPresenter) : FullWidthDetailsOverviewRowPresenter(detailsPresenter, logoPresenter) {

    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val vh = super.createRowViewHolder(parent)
        if (vh is FullWidthDetailsOverviewRowPresenter.ViewHolder) {
            // Copies the existing parameters so width and margins survive and only the height
            // changes. Assigning them back makes the view lay out again with the new height.
            FrameLayout.LayoutParams(vh.overviewView.layoutParams).apply {
                height = parent.resources.getDimensionPixelSize(R.dimen.tv_vod_details_height)
                vh.overviewView.layoutParams = this
            }
        }
        return vh
    }
}
