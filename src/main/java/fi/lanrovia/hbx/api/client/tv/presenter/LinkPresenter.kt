/*
 * Shows TVLink items as image cards whose image size comes from dimension resources. A click is
 * passed to linkClickListener together with the link and its holder.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.LinkClickListener
import fi.lanrovia.hbx.api.client.tv.model.TVLink

/**
 * itemWidth and itemHeight are dimension resource ids, not pixels; they are resolved to pixels in
 * onCreateViewHolder.
 */
class LinkPresenter(
    @param:DimenRes @field:DimenRes val itemWidth: Int,
    @param:DimenRes @field:DimenRes val itemHeight: Int
) : Presenter() {
    var linkClickListener: LinkClickListener? = null

    inner class LinkViewHolder(view: View?) : ViewHolder(view) {
        /**
         * Holds the last bound link; it is not cleared, because onUnbindViewHolder does nothing.
         */
        var link: TVLink? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val resources = parent.resources

        val cardView = ImageCardView(parent.context)
        val color = ContextCompat.getColor(parent.context, R.color.tv_card_background)
        cardView.setBackgroundColor(color)
        cardView.findViewById<View>(R.id.info_field).setBackgroundColor(color)

        cardView.mainImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // The width uses getDimensionPixelSize, which rounds, while the height uses
        // getDimensionPixelOffset, which truncates.
        cardView.setMainImageDimensions(resources.getDimensionPixelSize(itemWidth), resources.getDimensionPixelOffset(itemHeight))

        return LinkViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val cardView = viewHolder.view as ImageCardView
        val tvLink = item as TVLink
        val holder = viewHolder as LinkViewHolder
        holder.link = tvLink

        // The listener is read at click time, so a listener set after binding is used; the lambda
        // captures the link bound here.
        cardView.setOnClickListener { linkClickListener?.onClick(tvLink, holder) }

        // An imageId of -1 means the link has no image. The main image is then cleared so a
        // recycled card does not keep the previous drawable.
        if (tvLink.imageId != -1) {
            cardView.setMainImage(ContextCompat.getDrawable(cardView.context, tvLink.imageId), false)
        } else {
            cardView.setMainImage(null)
        }
        cardView.setTitleText(tvLink.title)
        cardView.setContentText(tvLink.subtitle)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}
