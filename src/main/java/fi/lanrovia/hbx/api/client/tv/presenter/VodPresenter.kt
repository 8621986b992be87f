/*
 * Builds VOD cards for Leanback rows and fills them from VodMedia items. Creation makes a themed
 * VodCardView, sized by the overridable getWidth and getHeight. Binding and unbinding only assign
 * the holder's vodMedia, and its setter does all the work: it sets the title and year/director
 * text, shows progress from the first session, and loads an image URI chosen by imageSelector,
 * with a width parameter added, through Glide. Assigning null resets every part of the card, so
 * recycled cards start blank.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.net.Uri
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import com.google.common.base.Function
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.datastructures.Session
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia

open class VodPresenter : Presenter() {
    /**
     * Created once from the first parent's context and reused for every later card.
     */
    private var themeWrapper: ContextThemeWrapper? = null

    /**
     * Subclasses override these two methods to size the main image differently.
     */
    protected open fun getHeight(parent: ViewGroup): Int = parent.resources.getDimensionPixelSize(R.dimen.tv_vod_card_height)

    protected open fun getWidth(parent: ViewGroup): Int = parent.resources.getDimensionPixelSize(R.dimen.tv_vod_card_width)

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val movieHolder: MovieViewHolder = viewHolder as MovieViewHolder
        val vodMedia: VodMedia = item as VodMedia

        movieHolder.vodMedia = vodMedia
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        if (themeWrapper == null) {
            themeWrapper = ContextThemeWrapper(parent.context, R.style.Lanrovia_ChannelCardView_ProgressBar)
        }
        // The cards get the theme wrapper as their context, so the attributes read in
        // applyAttributes resolve through that style.
        val cardView = VodCardView(themeWrapper).apply {
            val cardBackground = ContextCompat.getColor(parent.context, R.color.tv_card_background)
            // These calls set the colours directly, not through cardBackgroundColor, so that
            // property still holds the styled value.
            setBackgroundColor(cardBackground)
            findViewById<View>(R.id.info_field).setBackgroundColor(cardBackground)
            mainImageView.setBackgroundColor(ContextCompat.getColor(parent.context, R.color.tv_vod_card_background))
            // Sizes the main image in pixels. The width set here is what the binding falls back to
            // before the first layout.
            setMainImageDimensions(getWidth(parent), getHeight(parent))
            mainImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        return MovieViewHolder(cardView, imageSelector)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        (viewHolder as MovieViewHolder).vodMedia = null
    }

    class MovieViewHolder(view: VodCardView, imageSelector: Function<VodMedia, Uri?>) : ViewHolder(view) {
        private val cardView: VodCardView = view
        private val imageSelector: Function<VodMedia, Uri?> = imageSelector
        var vodMedia: VodMedia? = null
            set(vodMediaNullable) {
                field = vodMediaNullable
                if (vodMediaNullable != null) {
                    // Builds the content line from yearString, then ", " and the director when
                    // there is one. With yearString "1999" and a director, the text is "1999, "
                    // plus the director. With an empty yearString the comma is skipped, because
                    // the builder is still empty.
                    val info: String = "".run {
                        var builder: StringBuilder = StringBuilder().append(this)
                            builder.append(vodMediaNullable.yearString)

                        if (vodMediaNullable.director != null) {
                            builder.apply {
                                append(if (isNotEmpty()) ", " else "")
                                append(vodMediaNullable.director)
                            }
                        }
                        builder.toString()
                    }

                    cardView.run {
                        titleText = vodMediaNullable.title
                        contentText = info
                    }
                    // Only the first session counts. Both values are whole seconds: a two-hour
                    // item watched to 30 minutes gives max 7200 and progress 1800, a
                    // quarter-filled bar. When the card has no progress bar, the safe calls do
                    // nothing.
                    if (vodMediaNullable.sessions.isNotEmpty()) {
                        val session: Session = vodMediaNullable.sessions.first()
                        cardView.run {
                            this.progressBar.let {
                                it?.visibility = View.VISIBLE
                                it?.max = vodMediaNullable.duration.toStandardSeconds().seconds
                                it?.progress = session.position.toStandardSeconds().seconds
                            }
                        }
                    } else {
                        cardView.run {
                            this.progressBar.let {
                                it?.visibility = View.INVISIBLE
                            }
                        }
                    }

                    imageSelector.apply(vodMediaNullable)?.run {
                        // The view's current width; before the first layout pass the configured width.
                        var width: Int = cardView.mainImageView.width.takeIf { it > 0 }
                            ?: cardView.mainImageView.layoutParams.width
                        // Adds the width as a query parameter; a 313 px image gives a URI ending
                        // in width=313, joined with & if a query is already present.
                        val imageUri: Uri? = this.buildUpon().also {
                            it.appendQueryParameter("width", width.toString())
                        }.build()
                        Glide.with(cardView.context)
                            .load(imageUri)
                            .into(cardView.mainImageView)
                    } ?: run {
                        Glide.with(cardView.context).clear(cardView.mainImageView)
                        cardView.setMainImage(null)
                    }
                } else {
                    cardView.run {
                        titleText = ""
                        contentText = ""
                        setBadgeImage(null)
                        setMainImage(null)
                        this.progressBar.let {
                            it?.visibility = View.INVISIBLE
                        }
                    }
                }
            }
    }

    companion object {
        val TAG: String = VodPresenter::class.java.simpleName

        // Prefers the poster art and falls back to the first image
        val imageSelector: Function<VodMedia, Uri?> = Function selector@{
            // A present poster link wins; the first image is the fallback.
            if (it.posterHref != null) {
                val uri = Uri.parse(it.posterHref)
                return@selector uri
            } else if (it.images != null && it.images.isNotEmpty()) {
                // elementAt(0) takes the first image in the collection's iteration order.
                val uri = Uri.parse(it.images.elementAt(0).imageLinkHref)
                return@selector uri
            } else {
                return@selector null
            }
        }
    }
}
