/*
 * Shows one promo item in a fragment. The caller supplies the item, the layout id and the image
 * fetchers through newInstance or the setters before the view is created, and onCreateView fills
 * the inflated layout from them. It binds the title, a poster or backdrop picture, and either a
 * short description for VOD or a start time and channel logo for recorded or scheduled programmes.
 * Taps go through the same type checks to an OnPromoItemClickListener. Only the layout id is put
 * into the saved state; the item, fetchers and listener are plain fields.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.listener.PushGestureListener
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.datastructures.ImageMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import org.joda.time.format.DateTimeFormatter

/**
 * This component provides a fragment that shows a single promo item.
 */
class PromoFragment : DataAccessFragment(), View.OnClickListener {
    // Layout inflated for the promo; restored from the saved state when not set.
    private var layoutResource = 0
    /**
     * Built in onCreate. onCreateView prints a programme start as dateFormatTime output, a space,
     * then formatTime output.
     */
    private lateinit var dateFormatTime: DateTimeFormatter
    private lateinit var formatTime: DateTimeFormatter
    /**
     * The item shown and dispatched on click. It is not saved, so after recreation it is null and
     * onCreateView returns the bare layout.
     */
    private var promoItem: Media? = null
    /**
     * Loads the promo picture; its size is set from the promo_width dimension each time a view is
     * created.
     */
    private var imageFetcher: ImageFetcher? = null
    /**
     * Loads channel logos for programme and recording items.
     */
    private var channelImageFetcher: ImageFetcher? = null

    /**
     * Has one callback per handled media type; onClick calls the one that matches the item's
     * runtime type.
     */
    interface OnPromoItemClickListener {
        fun onVodMediaItemClick(vodMedia: VodMedia)
        fun onProgramMediaItemClick(programMedia: ProgramMedia)
        fun onRecordingMediaItemClick(recordingProgramMedia: RecordingProgramMedia)
    }

    private var onPromoItemClickListener: OnPromoItemClickListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These formatters must be set here, before onCreateView prints start times, or the
        // lateinit access fails; requireContext throws if the fragment is not attached.
        dateFormatTime = DateFormatHelper.getDateTimeFormatterShort(requireContext())
        formatTime = DateFormatHelper.getTimeFormat(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Zero means no layout was set before creation. The id is then read back from the saved
        // state, and if it is absent or not an Int, no view is created at all.
        if (layoutResource == 0) {
            layoutResource = savedInstanceState?.get(KEY_LAYOUT_RESOURCE_ID) as? Int ?: return null
        }
        val vw = inflater.inflate(layoutResource, container, false)
        imageFetcher?.setImageSize(resources.getDimensionPixelSize(R.dimen.promo_width), 0)

        var promoImage: ImageMedia? = null
        // Without an item the layout is returned unbound, with no click or long-press handling.
        if (promoItem == null) {
            return vw
        }

        vw.setOnClickListener(this)
        val promoTitle = vw.findViewById<TextView>(R.id.movie_poster_title)
        promoTitle?.text = promoItem?.name

        // A null context compares unequal to true, so the push gesture is skipped unless the
        // fragment is attached and the flag is on.
        if (context?.resources?.getBoolean(R.bool.enable_push_gesture) == true) {
            vw.setOnLongClickListener(PushGestureListener(requireActivity(), vw, promoItem!!))
        }
        // The first image is the fallback, any poster profile replaces it, and a backdrop stops
        // the search. Example: [logo, poster, backdrop] picks the backdrop, [logo, poster] picks
        // the poster and [poster, logo] keeps the poster.
        for (thumbnail in promoItem!!.images) {
            if (promoImage == null || thumbnail.profileString == ImageMedia.PROFILE_STRING_POSTER || thumbnail.profileString == ImageMedia.PROFILE_STRING_POSTER_V2) {
                promoImage = thumbnail
            }
            if (thumbnail.profileString == ImageMedia.PROFILE_STRING_BACKDROP) {
                promoImage = thumbnail
                break
            }
        }
        // Branches are tested in the order VOD, recording, programme; onClick uses the same order.
        if (promoItem is VodMedia) {
            val promoTextDescription = vw.findViewById<TextView>(R.id.movie_poster_description)
            promoTextDescription?.text = (promoItem as VodMedia?)!!.getShortDescription(true)
        } else if (promoItem is RecordingProgramMedia) {
            val promite = promoItem as RecordingProgramMedia?
            val programStart = vw.findViewById<TextView>(R.id.program_start)
            // Both parts come from the same mStartTime, giving the short date followed by the
            // time.
            programStart?.text = dateFormatTime.print(promite!!.mStartTime) + " " + formatTime.print(promite.mStartTime)
            val channelLogo = vw.findViewById<ImageView>(R.id.channel_logo)
            if (channelLogo != null) {
                val cm = channelMediaRepository.getChannelById(promite!!.channelId)
                if (cm != null) {
                    // The regular logo URI is preferred and the large one is used only when it is
                    // null. With neither, the logo view keeps its layout visibility.
                    val uri = listOfNotNull<String>(cm.channelLogoUri, cm.channelLogoLargeUri).firstOrNull()
                    if (uri != null) {
                        channelImageFetcher?.loadImage(uri, channelLogo)
                        channelLogo.visibility = View.VISIBLE
                    }
                }
            }
        } else if (promoItem is ProgramMedia) {
            val promite = promoItem as ProgramMedia?
            val programStart = vw.findViewById<TextView>(R.id.program_start)
            programStart?.text = dateFormatTime.print(promite!!.mStartTime) + " " + formatTime.print(promite.mStartTime)
            val channelLogo = vw.findViewById<ImageView>(R.id.channel_logo)
            if (channelLogo != null) {
                val cm = channelMediaRepository.getChannelById(promite!!.channelId)
                if (cm != null) {
                    val uri = listOfNotNull<String>(cm.channelLogoUri, cm.channelLogoLargeUri).firstOrNull()
                    if (uri != null) {
                        channelImageFetcher?.loadImage(uri, channelLogo)
                        channelLogo.visibility = View.VISIBLE
                    }
                }
            }
        } else {
            // Any other Media type gets no view.
            Log.w(TAG, "Promo item was null")
            return null
        }
        // Without a chosen image, the picture view is set to transparent instead of keeping
        // whatever the layout shows.
        if (promoImage != null) {
            imageFetcher?.loadImage(promoImage.imageLinkHref, vw.findViewById<View>(R.id.iv_promo_image) as ImageView?)
        } else if (promoImage == null) {
            (vw.findViewById<View>(R.id.iv_promo_image) as ImageView?)?.setImageResource(android.R.color.transparent)
        }
        return vw
    }

    override fun onSaveInstanceState(save: Bundle) {
        super.onSaveInstanceState(save)
        // onCreateView reads this back only when layoutResource is still zero after recreation.
        save.putInt(KEY_LAYOUT_RESOURCE_ID, layoutResource)
    }

    /**
     * Does nothing when no listener is set or when the item is none of the three handled types.
     */
    override fun onClick(v: View) {
        if (onPromoItemClickListener != null) {
            if (promoItem is VodMedia) {
                onPromoItemClickListener!!.onVodMediaItemClick(promoItem as VodMedia)
            } else if (promoItem is RecordingProgramMedia) {
                onPromoItemClickListener!!.onRecordingMediaItemClick(promoItem as RecordingProgramMedia)
            } else if (promoItem is ProgramMedia) {
                onPromoItemClickListener!!.onProgramMediaItemClick(promoItem as ProgramMedia)
            }
        }
    }

    /**
     * The setters take effect for views created after the call. The click listener is read at tap
     * time.
     */
    fun setChannelImageFetcher(imageFetcher: ImageFetcher) {
        channelImageFetcher = imageFetcher
    }

    fun setImageFetcher(imageFetcher: ImageFetcher) {
        this.imageFetcher = imageFetcher
    }

    fun setLayoutResource(layoutResource: Int) {
        this.layoutResource = layoutResource
    }

    fun setOnClickListener(mOnClickListener: OnPromoItemClickListener) {
        onPromoItemClickListener = mOnClickListener
    }

    fun setPromoItem(promoItem: Media) {
        this.promoItem = promoItem
    }

    companion object {
        private const val TAG = "PromoFragment"
        private const val KEY_LAYOUT_RESOURCE_ID = "layout_resource"
        /**
         * Generates a new fragment with given arguments.
         *
         * @param vodMedia
         * The Vod media.
         * @return A new instance of fragment PromoFragment.
         */
        fun newInstance(vodMedia: Media, imageFetcher: ImageFetcher?, channelImageFetcher: ImageFetcher?, viewResource: Int): PromoFragment {
            // Fields are assigned directly, not through fragment arguments. Null fetchers leave
            // the fields null.
            val fragment = PromoFragment()
            fragment.layoutResource = viewResource
            fragment.promoItem = vodMedia
            if (imageFetcher != null) {
                fragment.imageFetcher = imageFetcher
            }
            if (channelImageFetcher != null) {
                fragment.channelImageFetcher = channelImageFetcher
            }
            return fragment
        }
    }
}
