/*
 * Builds leanback channel cards that show a channel's logo and title plus the title and progress
 * of its current program. The presenter makes each card in a themed context chosen by its Style
 * and gives the holder a pixel width that is appended to the logo URL. On bind, the holder
 * registers as a program-set listener on the channel so that program changes redraw the card, and
 * on unbind it unregisters. When no current program is known, it asks EPGService to fetch the
 * channel's programs.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.net.Uri
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia

class ChannelPresenter @JvmOverloads constructor(style: Style = Style.PROGRESS_BAR) : AbstractSelectionPresenter() {

    private var style: Style? = style

    /**
     * Created on the first onCreateViewHolder call and reused for every later card, so all cards
     * from this presenter share the theme picked from style.
     */
    private var contextWrapper: ContextThemeWrapper? = null

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        if (contextWrapper == null) {
            contextWrapper = ContextThemeWrapper(
                parent.context,
                if (style == Style.PLAIN)
                    R.style.Lanrovia_ChannelCardView_Plain
                else
                    R.style.Lanrovia_ChannelCardView_ProgressBar
            )
        }

        val resources = parent.context.resources
        val cardView = ChannelCardView(contextWrapper!!)
        // The card and its info field get the same colour so that the text area matches; the logo
        // area gets its own channel-card colour.
        val definedBgColor = ContextCompat.getColor(parent.context, R.color.tv_card_background)
        cardView.setBackgroundColor(definedBgColor)
        cardView.findViewById<View>(R.id.info_field).setBackgroundColor(definedBgColor)
        cardView.mainImageView.setBackgroundColor(ContextCompat.getColor(parent.context, R.color.tv_channel_card_background))
        cardView.mainImageView.setPadding(
            resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingLeft),
            resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingTop),
            resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingRight),
            resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingBottom)
        )
        cardView.mainImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE

        // Card width for the chosen style; setChannel sends it as the logo's width query
        // parameter.
        val imageWidth = resources.getDimensionPixelSize(
            if (style == Style.PLAIN)
                R.dimen.tv_channel_card_width_plain
            else
                R.dimen.tv_channel_card_width)

        return ChannelViewHolder(cardView, imageWidth)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        super.onBindViewHolder(viewHolder, item)
        (viewHolder as ChannelViewHolder).setChannel(item as ChannelMedia)
    }

    /**
     * Binding null unregisters the listener, so a recycled card stops receiving the old channel's
     * updates.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        (viewHolder as ChannelViewHolder).setChannel(null)
    }

    enum class Style {
        PROGRESS_BAR,
        PLAIN
    }

    class ChannelViewHolder(
            private val cardView: ChannelCardView,
            private val imageWidth: Int
    ) : SelectableViewHolder(cardView), ChannelMedia.ProgramSetChangedListener {
        private var channel: ChannelMedia? = null
        private var program: ProgramMedia? = null

        init {
            // The unselected colour is whatever the themed card has at creation;
            // updateSelectionColor writes either value back to the card.
            color = cardView.cardBackgroundColor
            colorSelected = ContextCompat.getColor(cardView.getContext(), R.color.tv_card_background_selected)
        }

        private fun bindProgram(aProgram: ProgramMedia?) {
            program = aProgram
            if (aProgram == null) {
                cardView.setContentText(StringService.getText(cardView.context, R.string.tv_no_program))
                // No current program known: request the channel's programs now.
                channel?.let { EPGService.runFetchProgramsNowByChannelListData(getView().context, listOf(it)) }
            } else {
                cardView.setContentText(aProgram.title)
            }

            // A card without a progress bar skips this; otherwise progressPercent is drawn on a
            // 0–100 scale, e.g. 40 fills 40%, and a null percent shows 0.
            cardView.progressBar?.let {
                if (program != null) {
                    it.visibility = View.VISIBLE
                    it.max = 100
                    it.progress = program?.progressPercent?:0
                } else {
                    it.visibility = View.INVISIBLE
                    it.max = 0
                    it.progress = 0
                }
            }
        }

        fun getView() = cardView

        override fun onProgramsUpdated(channel: ChannelMedia) {
            bindProgram(channel.currentProgram)
        }

        override fun updateSelectionColor(@ColorInt color: Int) {
            cardView.cardBackgroundColor = color
        }

        /**
         * Rebinding the same channel object only refreshes the program and keeps the listener, title
         * and logo. A different channel moves the listener over. Binding null twice clears only
         * the program.
         */
        fun setChannel(aChannel: ChannelMedia?) {
            // The old channel is non-null here: null unregisters and falls through to clear the
            // title and logo, the same object only refreshes the program, and a different one
            // swaps the listener and falls through.
            channel?.let {
                if (aChannel == null) {
                    it.unregisterProgramSetChangedListener(this@ChannelViewHolder)
                } else {
                    // Identity, not equals, decides whether this is a rebind.
                    if (it === aChannel) {
                        bindProgram(aChannel.currentProgram)
                        return
                    } else {
                        it.unregisterProgramSetChangedListener(this@ChannelViewHolder)
                        aChannel.registerProgramSetChangedListener(this@ChannelViewHolder)
                        // The channel is set before bindProgram, so a missing program triggers a
                        // fetch for the new channel and not the old one.
                        channel = aChannel
                        bindProgram(aChannel.currentProgram)
                    }
                }
            } ?: aChannel?.let {
                it.registerProgramSetChangedListener(this@ChannelViewHolder)
                channel = it
                bindProgram(it.currentProgram)
            } ?: run {
                bindProgram(null)
                return
            }

            channel = aChannel

            if (aChannel != null) {
                cardView.setTitleText(aChannel.title)
                // The large logo wins over the regular one; e.g. a width of 300 requests the logo
                // URI with width=300 added to its query.
                listOfNotNull(aChannel.channelLogoLargeUri, aChannel.channelLogoUri).firstOrNull()?.let {
                    val aUri = Uri.parse(it).buildUpon()
                        .appendQueryParameter("width", "$imageWidth")
                        .build()
                    Glide.with(cardView.context).load(aUri).into(cardView.mainImageView)
                    return
                }
            } else {
                cardView.setTitleText(null)
                cardView.setBadgeImage(null)
            }
            // Clearing cancels any load still pending for this recycled view, so a previous
            // channel's logo cannot land on it later.
            Glide.with(cardView.context).clear(cardView.mainImageView)
            cardView.setMainImage(null)
        }
    }

    companion object {
        val TAG = ChannelPresenter::class.java.simpleName
    }
}
