/*
 * Builds Leanback cards for ProgramMedia items. onCreateViewHolder makes a themed ProgramCardView
 * at the program card size, and onBindViewHolder and onUnbindViewHolder both go through
 * ProgramViewHolder.setProgramMedia, where null clears the card. A bound card shows the program
 * title and a line of channel title, start date and start time. Its image comes from the
 * ImageSelector, and its progress bar is shown only for a RecordingProgramMedia that has sessions.
 * The themed context is made once, on the first onCreateViewHolder, so style only matters up to
 * that call.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter

import com.bumptech.glide.Glide
import com.google.common.base.Preconditions

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ProgramPresenter : Presenter {

    /**
     * Returns the image, if any, for a program; it is shared by every holder this presenter
     * creates.
     */
    private val imageSelector: ImageSelector<ProgramMedia>
    private var style: Style?

    var contextWrapper: ContextThemeWrapper? = null

    constructor() : super() {
        // The default selector is an OrderedImageSelector over a MediaImageSelector and a
        // ProgramChannelImageSelector.
        style = Style.PROGRESS_BAR
        imageSelector = OrderedImageSelector(
            listOf(MediaImageSelector(), ProgramChannelImageSelector())
        )
    }

    constructor(
        imageSelector: ImageSelector<@JvmSuppressWildcards ProgramMedia>,
        style: Style = Style.PROGRESS_BAR
    ) : super() {
        this.style = style
        // Kotlin already types the parameter as non-null, so this check only matters for Java
        // callers, who get a NullPointerException for null.
        this.imageSelector = Preconditions.checkNotNull(imageSelector)
    }

    enum class Style {
        PROGRESS_BAR,
        PLAIN
    }

    class ProgramViewHolder(private val cardView: ProgramCardView, private val imageSelector: ImageSelector<ProgramMedia>, private val imageWidth: Int) :
        ViewHolder(cardView), KoinComponent {

        val channelMediaRepository: ChannelMediaRepository by inject()

        // The bound item is not kept by the holder.
        val programMedia: ProgramMedia? = null

        /**
         * Called with null on unbind, which resets text, images and progress bar so a recycled
         * card shows nothing stale. The channel is looked up in the injected repository on every
         * bind.
         */
        fun setProgramMedia(programMedia: ProgramMedia?) {
            val res = cardView.resources

            programMedia?.let {
                val channelId = it.channelId
                val channel = channelMediaRepository.getChannelById(channelId)
                var prefix = ""
                if (null != channel) {
                    prefix = channel.title + " "
                }
                // For example, channel "News" gives "News ", then the date and the time of
                // mStartTime, each formatted by DateFormatHelper; with no channel found the line
                // starts at the date.
                val program = StringBuilder(prefix).append(DateFormatHelper.dateFormat.print(it.mStartTime)).append(' ').append(
                    DateFormatHelper.getTimeFormat(cardView.context).print(
                        it.mStartTime)).toString()
                cardView.setTitleText(it.title)
                cardView.setContentText(program)
                val selected = imageSelector.apply(programMedia)

                var exists = false

                if (programMedia is RecordingProgramMedia) {
                    if (programMedia.sessions.isNotEmpty()) {
                        exists = true
                        val session = programMedia.sessions.first()
                        val bar = cardView.progressBar
                        bar?.let { b ->
                            b.visibility = View.VISIBLE
                            // A missing duration gives max 0. For a one-hour recording with its
                            // first session at 15 minutes, max is 3600 and progress is 900.
                            b.max = programMedia.duration?.toStandardSeconds()?.seconds ?: 0
                            b.progress = session.position.toStandardSeconds().seconds
                        }
                    }
                }
                if (!exists) {
                    val bar = cardView.progressBar
                    // INVISIBLE rather than GONE, so the card's layout stays the same size whether
                    // or not a bar is shown.
                    bar?.visibility = View.INVISIBLE
                }

                if (selected != null) {
                    // Only centre-inside images get the logo padding. Every other case resets
                    // padding to zero, because the view is recycled and would otherwise keep
                    // padding from an earlier bind.
                    if (selected.scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                        cardView.mainImageView.setPadding(res.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingLeft),
                            res.getDimensionPixelSize(
                                R.dimen.tv_channel_logo_paddingTop),
                            res.getDimensionPixelSize(
                                R.dimen.tv_channel_logo_paddingRight),
                            res.getDimensionPixelSize(
                                R.dimen.tv_channel_logo_paddingBottom))
                    } else {
                        cardView.mainImageView.setPadding(0, 0, 0, 0)
                    }
                    cardView.mainImageView.scaleType = selected.scaleType
                    // The image is requested at the card width, passed as the width query
                    // parameter.
                    val url = selected.uri.buildUpon().appendQueryParameter("width", imageWidth.toString()).build()
                    Glide.with(cardView.context)
                        .load(url)
                        .into(cardView.mainImageView)
                } else {
                    // Clearing cancels any earlier Glide load, so its image cannot arrive later on
                    // this recycled view.
                    Glide.with(cardView.context).clear(cardView.mainImageView)
                    cardView.setMainImage(null)
                }
            } ?: let {
                cardView.setTitleText("")
                cardView.setContentText("")
                // The badge image is cleared only on this null path; the bind path never sets it.
                cardView.setBadgeImage(null)
                cardView.setMainImage(null)
                val bar = cardView.progressBar
                bar?.visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        if (null == contextWrapper) {
            // Only a null style reaches the else branch.
            val themeId = when (style) {
                Style.PLAIN -> R.style.Lanrovia_ProgramCardView_Plain
                Style.PROGRESS_BAR -> R.style.Lanrovia_ProgramCardView_ProgressBar
                else -> R.style.Lanrovia_ChannelCardView_ProgressBar
            }
            contextWrapper = ContextThemeWrapper(parent.context, themeId)
        }
        // Safe to force here, because the branch above sets contextWrapper whenever it is null.
        val cardView = ProgramCardView(contextWrapper!!)

        // The colours come from the parent context, not the themed wrapper.
        val c = ContextCompat.getColor(parent.context, R.color.tv_card_background)
        cardView.setBackgroundColor(c)
        cardView.findViewById<View>(R.id.info_field).setBackgroundColor(c)
        cardView.mainImageView.setBackgroundColor(ContextCompat.getColor(parent.context,
            R.color.tv_program_card_background))

        cardView.setMainImageDimensions(
            parent.resources.getDimensionPixelSize(
                R.dimen.tv_program_card_width),
            parent.resources.getDimensionPixelSize(
                R.dimen.tv_program_card_height))

        // The card width is passed again as the width used in image request URLs.
        return ProgramViewHolder(cardView,
            imageSelector,
            parent.resources.getDimensionPixelSize(
                R.dimen.tv_program_card_width))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        (viewHolder as ProgramViewHolder).setProgramMedia(item as ProgramMedia?)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        (viewHolder as ProgramViewHolder).setProgramMedia(null)
    }

    companion object {
        val TAG = "ProgramPresenter"
    }
}
