/*
 * Shows the details logo as a fixed-size, center-cropped image. Binding puts the row's drawable
 * into the view and then, once an image is actually bound, tells the parent row presenter. The
 * custom view holder exposes the parent presenter and row holder that make this call possible.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.leanback.widget.DetailsOverviewLogoPresenter
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.leanback.widget.Presenter
import fi.lanrovia.hbx.api.client.R

class VodLogoPresenter: DetailsOverviewLogoPresenter() {

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (item as DetailsOverviewRow)
        val imageView: ImageView = viewHolder.view as ImageView
        imageView.setImageDrawable(item.imageDrawable)

        (viewHolder as VodLogoViewHolder).run {
            // When the row has no image drawable, no notification is sent to the parent.
            if (isBoundToImage(this, item)) {
                parentPresenter.notifyOnBindLogo(parentViewHolder)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        // Inflated with attachToRoot false, so the parent's layout params are not applied; the
        // fixed size set below replaces them.
        val imageView: ImageView = inflater.inflate(R.layout.lb_fullwidth_details_overview_logo, parent, false) as ImageView
        parent.resources.run {
            val width = getDimensionPixelSize(R.dimen.tv_vod_description_logo_width)
            val height = getDimensionPixelSize(R.dimen.tv_vod_description_logo_height)
            imageView.layoutParams = ViewGroup.MarginLayoutParams(width, height)
        }
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return VodLogoViewHolder(imageView)
    }

    /**
     * Returns the presenter and row holder that the parent stored on this holder; onBindViewHolder
     * relies on both.
     */
    class VodLogoViewHolder(view: ImageView?) : DetailsOverviewLogoPresenter.ViewHolder(view) {
        override fun getParentPresenter(): FullWidthDetailsOverviewRowPresenter {
            return mParentPresenter
        }

        override fun getParentViewHolder(): FullWidthDetailsOverviewRowPresenter.ViewHolder {
            return mParentViewHolder
        }
    }
}
