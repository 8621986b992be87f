/*
 * Shows MediaBucket items as image cards with the bucket name, its item count with a localized
 * label, and an image chosen by a BucketImageSelector that wraps the program image selector. By
 * default, MediaImageSelector and ProgramChannelImageSelector are passed, in that order, to
 * OrderedImageSelector. Images load through Glide, and the card width is added to the image URI as
 * a width query parameter. Unbinding resets the card's texts and images.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import kotlin.jvm.JvmOverloads

/**
 * JvmOverloads also generates a two-argument constructor for Java callers, which uses the default
 * selector.
 */
class MediaBucketPresenter @JvmOverloads constructor(private val cardWidth: Int, private val cardHeight: Int, private val posterSelector: ImageSelector<ProgramMedia> = OrderedImageSelector(
    listOf(
        MediaImageSelector(), ProgramChannelImageSelector()
    )
)) : Presenter() {
    /**
     * imageWidth is the presenter's cardWidth, used only as the width query parameter.
     */
    class MediaBucketViewHolder(val cardView: ImageCardView, private val imageWidth: Int, programImageSelector: ImageSelector<ProgramMedia>) :
        ViewHolder(cardView) {
        private val imageSelector = BucketImageSelector(programImageSelector)

        fun setMediaBucket(mediaBucket: MediaBucket<*>?) {
            if (mediaBucket == null) {
                cardView.setTitleText("")
                cardView.setContentText("")
                cardView.mainImage = null
                cardView.badgeImage = null
            } else {
                val resources = cardView.resources
                cardView.setTitleText(mediaBucket.name)
                // Example: a count of 12 produces "12 " followed by the movie_group_count text.
                cardView.setContentText(mediaBucket.count.toString() + " " + StringService.getText(
                    cardView.context, R.string.movie_group_count))

                val imageInfo = imageSelector.apply(mediaBucket)
                if (imageInfo != null) {
                    // CENTER_INSIDE images get the channel-logo padding on the image view. Other
                    // scale types reset the image view's padding instead.
                    if (imageInfo.scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                        cardView.mainImageView!!.setPadding(
                            resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingLeft),
                            resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingTop),
                            resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingRight),
                            resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingBottom))
                    } else {
                        cardView.mainImageView!!.setPadding(0, 0, 0, 0)
                    }
                    // The scale type and padding are set on every bind, because a holder is reused
                    // for buckets whose images may need different scale types.
                    cardView.mainImageView!!.scaleType = imageInfo.scaleType
                    // Example: with cardWidth 300, width=300 is appended to the selected URI's
                    // existing query.
                    val imageUri = imageInfo.uri.buildUpon().appendQueryParameter("width", imageWidth.toString()).build()

                    Glide.with(cardView.context).load(imageUri).into(cardView.mainImageView)
                } else {
                    // Clearing the view with Glide drops any earlier load into this recycled view
                    // before the image is removed.
                    Glide.with(cardView.context).clear(cardView.mainImageView)
                    cardView.mainImage = null
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardView = ImageCardView(parent.context)

        val color = ContextCompat.getColor(parent.context, R.color.tv_card_background)
        cardView.setBackgroundColor(color)
        cardView.findViewById<View>(R.id.info_field).setBackgroundColor(color)

        // Unlike in LinkPresenter, cardWidth and cardHeight are passed straight through as pixel
        // values.
        cardView.setMainImageDimensions(cardWidth, cardHeight)
        cardView.mainImageView.setBackgroundColor(ContextCompat.getColor(parent.context, R.color.tv_bucket_card_background))
        return MediaBucketViewHolder(cardView, cardWidth, posterSelector)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val holder = viewHolder as MediaBucketViewHolder
        holder.setMediaBucket(item as MediaBucket<*>)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        val holder = viewHolder as MediaBucketViewHolder
        holder.setMediaBucket(null)
    }
}
