/*
 * Shows MediaCategory items as focusable cards with a center-cropped poster loaded through Glide.
 * The card's background switches between a normal and a selected color. onCreateViewHolder reads
 * both colors into presenter fields, which the card's setSelected override reads. Each call to
 * onCreateViewHolder reassigns them from the current parent's context, so every card created by
 * this presenter shares the latest values.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory

class MediaCategoryPresenter : Presenter() {
    inner class MediaCategoryViewHolder(val cardView: ImageCardView) : ViewHolder(cardView) {
        /**
         * A null category clears the title and main image. A category with no poster also cancels
         * any Glide load into the image view before clearing it.
         */
        fun setMediaCategory(mediaCategory: MediaCategory?) {
            if (mediaCategory == null) {
                cardView.setTitleText("")
                cardView.mainImage = null
            } else {
                cardView.setTitleText(mediaCategory.name)
                val posterHref = mediaCategory.posterHref
                if (posterHref == null) {
                    Glide.with(cardView.context).clear(cardView.mainImageView)
                    cardView.mainImage = null
                } else {
                    // Uses the image view's measured width; before the first layout pass the configured width.
                    val width = cardView.mainImageView.width.takeIf { it > 0 } ?: cardView.mainImageView.layoutParams.width
                    // Example: before layout the measured width is 0, so with a configured width
                    // of 313 the poster URI gets width=313 appended.
                    val uri = Uri.parse(posterHref).buildUpon().appendQueryParameter("width", width.toString()).build()
                    Glide.with(cardView.context).load(uri).centerCrop().into(cardView.mainImageView)
                }
            }
        }
    }

    /**
     * These hold -1 until the first onCreateViewHolder assigns them.
     */
    private var normalBackgroundColor = -1
    private var selectedBackgroundColor = -1

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        normalBackgroundColor = ContextCompat.getColor(parent.context, R.color.tv_card_background)
        selectedBackgroundColor = ContextCompat.getColor(parent.context, R.color.tv_card_background_selected)

        val cardView: ImageCardView = object : ImageCardView(parent.context) {
            // Keeps the card and its info field colored to match the selection state on every
            // change. super is still called, so the base class's selection handling runs.
            override fun setSelected(selected: Boolean) {
                val color = if (selected) selectedBackgroundColor else normalBackgroundColor
                setBackgroundColor(color)
                findViewById<View>(R.id.info_field).setBackgroundColor(color)
                super.setSelected(selected)
            }
        }

        // Makes the card focusable in both key and touch mode.
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true
        cardView.setBackgroundColor(normalBackgroundColor)
        cardView.findViewById<View>(R.id.info_field).setBackgroundColor(normalBackgroundColor)

        cardView.mainImageView.setBackgroundColor(ContextCompat.getColor(parent.context, R.color.tv_media_category_card_background))
        cardView.setMainImageDimensions(parent.resources.getDimensionPixelSize(R.dimen.tv_media_category_card_width),
            parent.resources.getDimensionPixelSize(R.dimen.tv_media_category_card_height))
        // The scale type is set here for the view and again through Glide's centerCrop when a
        // poster loads.
        cardView.mainImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return MediaCategoryViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val mediaCategory = item as MediaCategory
        val holder = viewHolder as MediaCategoryViewHolder
        holder.setMediaCategory(mediaCategory)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}
