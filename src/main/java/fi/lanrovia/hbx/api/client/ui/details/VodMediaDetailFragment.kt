/*
 * Fills a video-on-demand detail screen from the base class's mCurrentItem and scrolls its
 * backdrop at a different rate from the page. onCreateView inflates the data-bound layout,
 * requires the host activity to implement MediaDetailControlsCallbacks, and fills each text view,
 * sets each view's visibility, sets the custom provider image and picks the backdrop image.
 * onCreate caches the activity's scroll view, and setIsCurrentFragment later registers this
 * fragment as that view's scroll listener, which drives onScrollChanged. Taps on media items or
 * buckets open movie or series screens through explicit intents.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.github.ksoichiro.android.observablescrollview.ScrollState
import com.google.common.base.Strings
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.databinding.FragmentVodDetailBinding
import fi.lanrovia.hbx.api.client.ui.vod.SeriesActivity
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.datastructures.ImageMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import java.util.regex.Pattern

class VodMediaDetailFragment : MediaDetailFragment<VodMedia>(), RRRecyclerViewAdapter.OnItemClickListener {

    private lateinit var mContext: Context
    private var backdropImage: ImageView? = null
    private var backdropContainer: RelativeLayout? = null
    private var detailScrollView: View? = null

    companion object {
        val TAG = "VodMediaDetailFragment"
    }

    /**
     * Touch start and end are ignored; only the scroll offset moves the backdrop.
     */
    override fun onDownMotionEvent() {
    }

    override fun onUpOrCancelMotionEvent(scrollState: ScrollState?) {
    }

    /**
     * For scrollY 200, the image is moved down by 100 and the container up by 200, so the two move
     * at different rates.
     */
    override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {
        if (backdropImage != null) {
            backdropImage!!.setTranslationY((scrollY / 2).toFloat())
        }
        if (backdropContainer != null) {
            backdropContainer!!.setTranslationY((-scrollY).toFloat())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<FragmentVodDetailBinding>(
            inflater, R.layout.fragment_vod_detail,
            container, false
        )
        // Assigned before every findViewById below, which all search this root; the base call's
        // return value is dropped and this root is returned instead.
        mFragment = binding.root

        super.onCreateView(inflater, container, savedInstanceState)

        mContext = inflater.context

        // The fragment cannot be created unless the host implements the callbacks; the cast error
        // is rethrown with a clearer message.
        try {
            val controlsCallbacks = activity as MediaDetailFragment.MediaDetailControlsCallbacks
            mMediaControlsHandler = controlsCallbacks
        } catch (castException: ClassCastException) {
            throw ClassCastException("Activity must implement MediaDetailControlsCallbacks.")
        }

        val actors = mFragment!!.findViewById<TextView>(R.id.media_actors_value)
        val director = mFragment!!.findViewById<TextView>(R.id.media_director_value)
        val year = mFragment!!.findViewById<TextView>(R.id.media_year)
        val genre = mFragment!!.findViewById<TextView>(R.id.media_genre)
        val age_and_cat_string = mFragment!!.findViewById<TextView>(R.id.media_rating)
        val description = mFragment!!.findViewById<TextView>(R.id.media_description)
        val duration = mFragment!!.findViewById<TextView>(R.id.media_duration_value)
        val price = mFragment!!.findViewById<TextView>(R.id.media_price_value)
        // These three lookups are cast to non-null types, so the layout must contain them; the
        // lookups above may be null and are used with safe calls.
        val trailer_button = mFragment!!.findViewById<View>(R.id.button_watch_trailer) as View
        val watch_button = mFragment!!.findViewById<View>(R.id.button_watch) as View
        var buy_button: View? = mFragment!!.findViewById(R.id.button_buy)
        val custom_cover_art = mFragment!!.findViewById<View>(R.id.vod_custom_image) as ImageView
        val provider = mFragment!!.findViewById<View>(R.id.provider_group)
        var backdropCoverArt: ImageMedia? = null

        // Layouts without these views get detached placeholders instead.
        if (buy_button == null) {
            buy_button = View(mContext)
        }
        var mRentTime: TextView? = mFragment!!.findViewById(R.id.media_rent_time_value)
        if (mRentTime == null) {
            mRentTime = TextView(mContext)
        }

        // Both backdrop views are also cast to non-null types, so layouts without them fail here.
        backdropImage = mFragment!!.findViewById<View>(R.id.backdrop) as ImageView
        backdropContainer = mFragment!!.findViewById<View>(R.id.backdrop_container) as RelativeLayout

        // Without an item the inflated layout is returned as is, with no binding data and no text
        // filled.
        val currentItem = mCurrentItem ?: return mFragment!!
        binding.vodMedia = currentItem

        year?.text = currentItem.yearString
        year?.visibility = if (Strings.isNullOrEmpty(currentItem.yearString)) View.GONE else View.VISIBLE
        genre?.text = currentItem.mediaCategoriesString
        val ageRatingString = currentItem.ageRating
        if (ageRatingString != null) {
            // Only the first match of the resource pattern is shown; with no match the rating view
            // is hidden, and with a null rating its visibility is left as the layout sets it.
            val ratingPattern = Pattern.compile(getString(R.string.regex_age_rating_pattern))
            val m = ratingPattern.matcher(ageRatingString)
            val ratingText = if (m.find()) m.group() else null
            mFragment!!.findViewById<View>(R.id.media_rating).visibility =
                if (ratingText != null) View.VISIBLE else View.GONE
            age_and_cat_string?.text = ratingText
        }
        description?.text = currentItem.getShortDescription(resources.getBoolean(R.bool.vod_show_only_description))
        if (currentItem.actors != null) {
            mFragment!!.findViewById<View>(R.id.media_actors).visibility = View.VISIBLE
            actors?.text = currentItem.actors
        } else {
            mFragment!!.findViewById<View>(R.id.media_actors).visibility = View.GONE
        }
        if (currentItem.director != null) {
            mFragment!!.findViewById<View>(R.id.media_director).visibility = View.VISIBLE
            director?.text = currentItem.director
        } else {
            mFragment!!.findViewById<View>(R.id.media_director).visibility = View.GONE
        }
        if (duration != null) {
            duration.text = currentItem.duration.toString(
                DateFormatHelper.getPeriodShortStringFormatter(mContext)
            )
        }
        // Only the first product supplies the price and the rent time.
        val noPrice = currentItem.products.isEmpty()
        if (!noPrice) {
            setPriceVisibility(View.VISIBLE)
            val product = currentItem.products[0]

            price?.text = String.format(
                getString(R.string.general_price),
                product.formattedPrice
            )
            // The rent time is set only while the fragment has a context; the placeholder TextView
            // absorbs it when the layout has no such view.
            val ctx = context
            if (ctx != null) {
                mRentTime!!.text = String.format(
                    getString(R.string.media_rent_time_tag),
                    product.getFormattedDuration(ctx)
                )
            }
        } else {
            setPriceVisibility(View.GONE)
        }

        // The buy text is written only when a product exists and the view is a TextView, so the
        // detached placeholder View keeps no text.
        buy_button!!.visibility = if (currentItem.hasPurchaseFormLink()) View.VISIBLE else View.GONE

        if (currentItem.hasPurchaseFormLink() && !currentItem.products.isEmpty()) {
            val product = currentItem.products[0]
            val ctx = context
            if (ctx != null) {
                val buy_text = buy_button as? TextView
                buy_text?.text = (product.getProductName(ctx, R.string.general_rent_vod)
                        + ", " + product.formattedPrice)
            }
        }

        trailer_button.visibility = if (currentItem.hasTrailer()) View.VISIBLE else View.GONE
        trailer_button.setOnClickListener(this)
        watch_button.visibility = if (currentItem.hasVideo()) View.VISIBLE else View.GONE

        val movie_owner = mFragment!!.findViewById<TextView>(R.id.media_purchase_options)
        if (movie_owner != null) {
            // The purchase options text is shown only when the item has neither a video nor a
            // purchase form link.
            movie_owner.visibility = if (currentItem.hasVideo() || currentItem.hasPurchaseFormLink()) View.GONE else View.VISIBLE
            movie_owner.movementMethod = LinkMovementMethod.getInstance()
            // For a first provider term "pv-abc" the key is "movie_provider_translation_abc"; with
            // no providers the null is filtered out and the key is just
            // "movie_provider_translation".
            val purchase_options_key = listOf(
                "movie_provider_translation",
                currentItem.providers.firstOrNull()?.datalistTerm?.removePrefix("pv-")
            ).filterNotNull().joinToString("_")
            StringService.setText(purchase_options_key, movie_owner)
        }

        // Keys and values are matched by index, so both arrays must have the same length.
        val custom_image_map_keys = resources.getStringArray(R.array.vod_custom_image_map_keys).toList()
        val custom_image_map_values = resources.obtainTypedArray(R.array.vod_custom_image_map_values)

        if (provider != null)
            provider.visibility = if (currentItem.providerString.length > 0) View.VISIBLE else View.GONE
        // When the array lengths differ, no custom image is set. Otherwise the first provider
        // whose term is a key wins; for keys [a, b] and term b, index 1 selects the second
        // resource, with -1 as the fallback id.
        if (custom_image_map_keys.size == custom_image_map_values.length()) {
            for (p in currentItem.providers) {
                if (custom_image_map_keys.contains(p.datalistTerm)) {
                    custom_cover_art.visibility = View.VISIBLE
                    custom_cover_art.setImageResource(
                        custom_image_map_values.getResourceId(custom_image_map_keys.indexOf(p.datalistTerm), -1)
                    )
                    // The custom image replaces the provider group.
                    provider?.visibility = View.GONE
                    break
                }
            }
        }
        // Recycled outside the length check so the TypedArray is released on both paths.
        custom_image_map_values.recycle()

        // The backdrop choice starts with the first image, is replaced by any poster profile, and
        // stops at the first backdrop profile: [thumb, poster, backdrop] ends on backdrop, [thumb,
        // poster] on poster, [thumb] on thumb. The search runs only when a poster link exists;
        // otherwise the image is cleared to transparent.
        if (backdropImage != null) {
            if (currentItem.posterLink != null) {
                for (image in currentItem.images) {
                    if (backdropCoverArt == null) {
                        backdropCoverArt = image
                    }
                    if (image.profileString == ImageMedia.PROFILE_STRING_POSTER
                        || image.profileString == ImageMedia.PROFILE_STRING_POSTER_V2
                    ) {
                        backdropCoverArt = image
                    } else if (image.profileString == ImageMedia.PROFILE_STRING_BACKDROP) {
                        backdropCoverArt = image
                        break // backdrop found, stop looking
                    }
                }
                if (backdropCoverArt != null) {
                    // With no fetcher nothing is loaded and the image keeps its layout content.
                    val fetcher = mBackdropImageFetcher
                    fetcher?.loadImage(backdropCoverArt.imageLinkHref, backdropImage!!)
                }
            } else {
                backdropImage!!.setImageResource(android.R.color.transparent)
            }
        }
        return mFragment!!
    }

    /**
     * Hides or shows the price value and its label together; missing views are skipped, but
     * mFragment must already be set by onCreateView.
     */
    fun setPriceVisibility(visibility: Int) {
        mFragment!!.findViewById<View>(R.id.media_price_value)?.visibility = visibility
        mFragment!!.findViewById<View>(R.id.media_price_label)?.visibility = visibility
    }

    /**
     * The view-item event is sent only if the item is already set at attach time and the host is a
     * DataAccessActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val currentItem = mCurrentItem
        if (currentItem != null) {
            val activity = activity
            val event = if (activity is DataAccessActivity) activity else null
            event?.sendViewItemEvent(currentItem)
        }
    }

    /**
     * Only an ObservableScrollView can report scrolls to this fragment; the backdrop is then moved
     * to half the current offset, so a page that is already scrolled matches what onScrollChanged
     * would give.
     */
    override fun setIsCurrentFragment() {
        if (detailScrollView is ObservableScrollView) {
            (detailScrollView as ObservableScrollView).setScrollViewCallbacks(this)
        }
        if (detailScrollView != null) {
            if (backdropImage != null) {
                backdropImage!!.setTranslationY((detailScrollView!!.scrollY / 2).toFloat())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Looked up in the activity's views, not this fragment's, so it is null if the activity
        // has no such view yet.
        detailScrollView = activity?.findViewById(R.id.detail_scroll_view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The base class fills view data only after the view exists.
        setViewData()
    }

    /**
     * Only VodMedia items open a movie screen; other media types are ignored.
     */
    override fun onMediaItemClick(v: View, media: Media, position: Int) {
        when (media) {
            is VodMedia -> {
                val intent = Intent(activity, MovieDetailActivity::class.java)
                // The movie screen receives the item's resource link under "media_item_link".
                intent.putExtra("media_item_link", media.resourceHref)
                startActivity(intent)
            }
        }
    }

    override fun onBucketItemClick(v: View, mediaBucket: MediaBucket<*>, position: Int) {
        // A season link is preferred, with the bucket's media link as fallback.
        var link = mediaBucket.optionalSeasonMediaLink
        if (link == null) {
            link = mediaBucket.mediaLink
        }
        val intent = Intent(activity, SeriesActivity::class.java)
        // The intent names SeriesActivity explicitly, so this action does not choose the target
        // and is carried along with the intent.
        intent.action = Intent.ACTION_OPEN_DOCUMENT
        if (link != null) {
            intent.putExtra("content_data_uri", link.href)
            startActivity(intent)
        } else {
            // With neither link present nothing is started and only a warning is logged.
            Log.w(TAG, "$mediaBucket has no link to open")
        }
    }
}
