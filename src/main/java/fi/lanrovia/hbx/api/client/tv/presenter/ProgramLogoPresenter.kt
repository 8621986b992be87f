/*
 * Shows a details row's drawable in a fixed-size logo view drawn on the channel card background
 * color. onCreateViewHolder inflates the Leanback logo layout, sizes it to the constructor's width
 * and height, and wraps it in LogoViewHolder. onBindViewHolder sets the row's drawable. Once
 * isBoundToImage reports that the holder is bound to the row's image, it notifies the parent
 * full-width presenter so the logo can be laid out.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.DetailsOverviewLogoPresenter
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.leanback.widget.Presenter
import fi.lanrovia.hbx.api.client.R

/**
 * A [DetailsOverviewLogoPresenter] for program information within a channel.
 */
class ProgramLogoPresenter
(private val width: Int, private val height: Int) : DetailsOverviewLogoPresenter() {

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        val row = item as DetailsOverviewRow
        (viewHolder.view as ImageView).setImageDrawable(row.imageDrawable)
        // This cast holds because onCreateViewHolder only ever creates LogoViewHolder instances.
        val vh = viewHolder as LogoViewHolder
        if (isBoundToImage(vh, row)) {
            vh.parentPresenter.notifyOnBindLogo(vh.parentViewHolder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val imageView = LayoutInflater.from(parent.context).inflate(
                R.layout.lb_fullwidth_details_overview_logo, parent, false) as ImageView
        // Width and height are used as given, in pixels, and replace the inflated layout params.
        imageView.layoutParams = ViewGroup.MarginLayoutParams(width, height)
        imageView.setBackgroundColor(ContextCompat.getColor(
                parent.context, R.color.tv_channel_card_background))
        return LogoViewHolder(imageView)
    }

    class LogoViewHolder(view: ImageView?) : DetailsOverviewLogoPresenter.ViewHolder(view) {

        // Exposes the parent presenter and parent view holder as non-null values
        override fun getParentPresenter(): FullWidthDetailsOverviewRowPresenter {
            return super.getParentPresenter()
        }

        override fun getParentViewHolder(): FullWidthDetailsOverviewRowPresenter.ViewHolder {
            return super.getParentViewHolder()
        }
    }
}
