/*
 * Detail fragment that shows one media item's poster, channel logo and title, and forwards
 * control-button clicks to a MediaDetailControlsCallbacks handler along with that item. Assigning
 * currentItem redraws through setViewData. setImageFetcher writes the backing field without
 * redrawing, so a later assignment or setViewData call is needed to show the item. onCreateView
 * reads mFragment right after the superclass call, so the superclass must have set it by then.
 * Scroll callbacks move the backdrop for a parallax effect, and button visibility follows the
 * program's playability, recording state and subscriptions.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import com.github.ksoichiro.android.observablescrollview.ScrollState
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.common.base.Strings
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.listener.PushGestureListener
import fi.lanrovia.hbx.api.client.util.Direction
import fi.lanrovia.hbx.api.client.util.setupGuideline
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment

open class MediaDetailFragment<T : Media>() : DataAccessFragment(),
                                              View.OnClickListener,
                                              ObservableScrollViewCallbacks {

    /**
     * Backing field; writing it directly does not refresh the views.
     */
    var mCurrentItem: T? = null
    /**
     * The setter refreshes the views on every assignment, including assignment of null.
     */
    var currentItem: T?
        get() = mCurrentItem
        set(value) {
            mCurrentItem = value
            setViewData()
        }
    /**
     * While this is null, button clicks are ignored.
     */
    var mMediaControlsHandler: MediaDetailControlsCallbacks? = null
    var mImageFetcher: ImageFetcher? = null
    var mBackdropImageFetcher: ImageFetcher? = null
    private lateinit var mivBackdrop: ImageView
    lateinit var mFragment: View
    private var backdropContainer: RelativeLayout? = null
    private var channelLogoView: ImageView? = null
    private lateinit var mMediaTitleTextView: TextView
    private var pushGestureListener: PushGestureListener? = null

    override fun onClick(v: View) {
        // A click is dropped unless both a handler and a current item are present.
        mMediaControlsHandler?.let { handler ->
            currentItem?.let {
                handler.onMediaControlsClick(v, it)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The backdrop and title views use hard casts and must exist in the layout; the container,
        // logo and scroll view are optional.
        mivBackdrop = mFragment.findViewById<View>(R.id.logo) as ImageView
        backdropContainer = mFragment.findViewById<View>(R.id.backdrop_container) as RelativeLayout?

        channelLogoView = mFragment.findViewById<View>(R.id.iv_channel_logo) as ImageView?

        val scrollView = mFragment.findViewById<View>(R.id.detail_scroll_view) as ObservableScrollView?

        scrollView?.setScrollViewCallbacks(this)

        mMediaTitleTextView = mFragment.findViewById<View>(R.id.media_title) as TextView
        //basic setup of view

        //Set up the click listeners for all elements to call the onClick in this class.
        listOf(R.id.button_watch
                , R.id.button_add_channel
                , R.id.button_recording_watch
                , R.id.button_buy
                , R.id.button_recording_remove
                , R.id.button_recording_schedule
                , R.id.button_recording_remove)
                .map { mFragment.findViewById<View>(it) as? View }
                .forEach {
            // Ids missing from the layout map to null and are skipped, so one layout can omit
            // buttons it doesn't use.
            it?.setOnClickListener(this)
        }

        mFragment.setupGuideline(R.id.media_description_controls, R.id.bottom_guideline, Direction.BOTTOM)
        mFragment.setupGuideline(R.id.details_fragment_root, R.id.left_guideline, Direction.LEFT)
        mFragment.setupGuideline(R.id.details_fragment_root, R.id.right_guideline, Direction.RIGHT)

        return mFragment
    }

    override fun onDownMotionEvent() {

    }

    override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {

        // The backdrop moves down at half the scroll distance, using integer division, while the
        // container moves up by the full distance. For example, scrollY 101 gives the image +50
        // and the container -101.
        mivBackdrop.translationY = (scrollY / 2).toFloat()
        backdropContainer?.translationY = scrollY.toFloat() * -1

    }

    override fun onUpOrCancelMotionEvent(scrollState: ScrollState?) {

    }

    fun setImageFetcher(mediaItem: Media, imageFetcher: ImageFetcher, backdropImageFetcher: ImageFetcher) {
        // Unchecked cast to T, and no call to setViewData.
        this.mCurrentItem = mediaItem as T
        this.mImageFetcher = imageFetcher
        this.mBackdropImageFetcher = backdropImageFetcher
    }

    open fun setIsCurrentFragment() {
    }

    open fun setViewData() {
        // Returns early unless the fragment has an activity and is added and attached, because
        // later steps use resources and views.
        val activity = activity ?: return

        //Don't do anything if fragment has been detached
        if (isDetached) {
            return
        }

        if (!isAdded) {
            return
        }

        currentItem?.let { media ->
            if (media.posterLink != null) {
                var imgHRef = media.posterHref
                if (!Strings.isNullOrEmpty(imgHRef)) {
                    mBackdropImageFetcher?.loadImage(imgHRef, mivBackdrop)
                    //if push gesture is enabled
                    if (resources.getBoolean(R.bool.enable_push_gesture)) {
                        pushGestureListener = PushGestureListener(activity, mivBackdrop, media)
                        mivBackdrop.setOnLongClickListener(pushGestureListener)
                    }
                }

            }

            // channel logo
            if (channelLogoView != null) {
                // This branch requires the item to be a ProgramMedia, since the cast runs whenever
                // the logo view exists.
                val channel = channelMediaRepository.getChannelById((media as ProgramMedia).channelId)

                channel?.let {
                    // Prefers the regular logo URI and falls back to the large one; the URL is
                    // null when both are null.
                    val channelLogoUrl = listOfNotNull(channel.channelLogoUri, (channel.channelLogoLargeUri)).firstOrNull()

                    mImageFetcher?.loadImage(channelLogoUrl, channelLogoView)
                }

                // The long-press listener on the logo is attached even when no channel was found.
                if (resources.getBoolean(R.bool.enable_push_gesture)) {
                    pushGestureListener = PushGestureListener(activity, channelLogoView, media)
                    channelLogoView!!.setOnLongClickListener(pushGestureListener)
                }

            }
            mMediaTitleTextView.text = media.title
        }

        currentItem?.let { m ->
            if (m is ProgramMedia) {
                var media: ProgramMedia = m
                val watchButton: View? = mFragment.findViewById(R.id.button_watch)
                if (watchButton != null) {
                    val channel = channelMediaRepository.getChannelById(media.channelId)
                    channel?.let {
                        // Shown only when the channel has something playable and the program is
                        // current; if the channel is not found, the visibility is left as it was.
                        watchButton.visibility = if (it.hasPlayable() && media.isCurrentProgram) View.VISIBLE else View.GONE
                    }
                }
                // True only when the item is neither recordable nor continuously recordable and
                // has no favorite or continuous subscriptions. Only the non-recording branch reads
                // it.
                val noSubscriptions = !(media.isContinuousRecordable || media.isRecordable || media.hasFavoriteSubscriptions() || media.hasContinuousSubscriptions())
                if (media is RecordingProgramMedia) {
                    // For recordings, the remove button is shown only for favorite recordings.
                    mFragment.findViewById<View>(R.id.button_recording_remove)?.let {

                        if (media.isFavoriteRecording) {
                            it.visibility = View.VISIBLE
                        } else {
                            it.visibility = View.GONE
                        }
                    }
                    mFragment.findViewById<View>(R.id.recording_indicator)?.let {
                        if (media.hasContinuousSubscriptions()) {
                            it.visibility = View.VISIBLE
                        } else {
                            it.visibility = View.GONE
                        }
                    }
                    mFragment.findViewById<View>(R.id.button_recording_schedule)?.let {
                        // The schedule button stays available when new continuous recording is
                        // possible or a continuous subscription already exists.
                        if (media.isContinuousRecordable || media.hasContinuousSubscriptions()) {
                            it.visibility = View.VISIBLE
                        } else {
                            it.visibility = View.GONE
                        }
                    }
                } else {
                    mFragment.findViewById<View>(R.id.button_recording_schedule)?.let {
                        // For non-recordings, scheduling is offered when any one of the four
                        // conditions above holds.
                        it.visibility = if (noSubscriptions) View.GONE else View.VISIBLE
                    }
                    mFragment.findViewById<View>(R.id.recording_indicator)?.let {
                        // With a subscription the indicator shows and the schedule button reads as
                        // scheduled; otherwise it reads as schedule. This expects
                        // button_recording_schedule to exist as a TextView whenever the indicator
                        // exists.
                        if (media.hasFavoriteSubscriptions() || media.hasContinuousSubscriptions()) {
                            (mFragment.findViewById<View>(R.id.button_recording_schedule) as TextView).text = StringService.getText(activity, R.string.recording_scheduled)
                            it.visibility = View.VISIBLE
                        } else {
                            (mFragment.findViewById<View>(R.id.button_recording_schedule) as TextView).text = StringService.getText(activity, R.string.recording_schedule)
                            it.visibility = View.GONE
                        }
                    }
                    mFragment.findViewById<View>(R.id.button_recording_remove)?.let {
                        // Non-recording items never offer removal.
                        it.visibility = View.GONE
                    }
                }
            }
        }
    }

    /*
     * Callback interface for clicks on the media control buttons.
     */
    interface MediaDetailControlsCallbacks {
        /**
         * Callback for when a buttons is clicked.
         */
        fun onMediaControlsClick(v: View, media: Media)
    }
}
