/*
 * Shows the details of one recorded program, loaded by URI, and decides which watch and channel
 * buttons to offer. onCreate reads the URI and title from the arguments and builds the image
 * fetchers, and onCreateView caches the views. onStart calls init, which loads the item through
 * HalAPI into mCurrentItem and then calls setViewData to fill the views. setViewData also
 * registers the fragment as a listener on the item's channel, so a change to that channel's
 * programs calls init again, and onDestroy removes the listener.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.common.base.Strings
import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.WebViewHelper
import fi.lanrovia.hbx.api.client.util.getAiredString
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.koin.android.ext.android.inject

class RecordingDetailFragment : MediaDetailFragment<RecordingProgramMedia>(),
    ChannelMedia.ProgramSetChangedListener {
    var airedOnChannelView: TextView? = null
    private var logoView: ImageView? = null
    private var watchButton: View? = null
    private var addChannelButton: View? = null
    private var watchChannelButton: View? = null
    /**
     * Sized by the backdrop height and used only to load the program poster into logoView,
     * separate from the thumbnail-sized mImageFetcher.
     */
    private lateinit var mImageFetcherRecordings: ImageFetcher
    private var backdropHeight = 0

    /**
     * Set only from the arguments in onCreate. While it is null, onStart skips init and nothing is
     * loaded.
     */
    var itemUri: String? = null
        private set
    private var channelMedia: ChannelMedia? = null
    private var title: String? = null
    private var titleView: TextView? = null
    var descriptionView: View? = null

    private var actorsLabelView: TextView? = null
    private var directorLabelView: TextView? = null
    private var actorsView: TextView? = null
    private var directorView: TextView? = null
    private var airingView: TextView? = null
    /**
     * launchWhenCreated runs this block only once the lifecycle is at least CREATED. If the item
     * can't be loaded, the block shows a toast and finishes the activity with result code 2000.
     * setViewData is still called afterwards, but its own part returns early because mCurrentItem
     * is null.
     */
    public override fun init() {
        lifecycleScope.launchWhenCreated {
            val uri = itemUri ?: return@launchWhenCreated
            mCurrentItem = HalAPI.getTransformedHal(
                context = requireContext(), params = arrayOf(uri),
                checkOkFunction = appViewModel.checkOKFunction
            ) as RecordingProgramMedia?
            mCurrentItem ?: run {
                activity?.let {
                    Toast.makeText(
                        this@RecordingDetailFragment.activity,
                        StringService.getText(it, R.string.general_recording_deleted),
                        Toast.LENGTH_SHORT
                    ).show()
                    it.setResult(2000)
                    it.finish()
                }
            }
            // Switches to the main thread before setViewData touches the views.
            withContext(Dispatchers.Main) {
                setViewData()
            }
        }
    }

    /**
     * Needs a loaded item. The recording watch button starts playback with the playback-session
     * request id, and every other view id is passed to the base class.
     */
    override fun onClick(v: View) {
        val item = mCurrentItem ?: run {
            Log.e(LOG_TAG, "Current item is not set")
            return
        }

        if (v.id == R.id.button_recording_watch) {
            lifecycleScope.launchWhenCreated {
                mPlaybackStarter.createPlaybackIntent(item, R.id.async_task_create_playback_session)
            }
        } else {
            super.onClick(v)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            if (arguments.containsKey(ARG_ITEM_URI)) {
                itemUri = arguments.getString(ARG_ITEM_URI)
            }
            if (arguments.containsKey(ARG_ITEM_TITLE)) {
                title = arguments.getString(ARG_ITEM_TITLE)
            }
        }
        // A host activity that doesn't implement MediaDetailControlsCallbacks fails here, with a
        // clearer message than the plain cast would give.
        mMediaControlsHandler = try {
            activity as MediaDetailFragment.MediaDetailControlsCallbacks
        } catch (e: ClassCastException) {
            throw ClassCastException(
                "Activity must implement MediaDetailControlsCallbacks."
            )
        }
        backdropHeight = resources.getDimensionPixelSize(R.dimen.height_movie_item_backdrop)
        mImageFetcherRecordings = ImageFetcherHelper.getImageFetcher(requireActivity(), backdropHeight)
        val mImageThumbSize = resources.getDimensionPixelSize(R.dimen.channel_image_height)
        mImageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), mImageThumbSize)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // mFragment is assigned before super.onCreateView is called, and every findViewById below
        // reads from it.
        mFragment = inflater.inflate(R.layout.fragment_program_detail, container, false)
        super.onCreateView(inflater, container, savedInstanceState)

        titleView = mFragment.findViewById(R.id.media_title) as TextView
        // Shows the title from the arguments until setViewData replaces it with the item's name.
        titleView?.text = title
        descriptionView = mFragment.findViewById(R.id.media_description)
        airingView = mFragment.findViewById(R.id.program_poster_airing) as TextView?
        airedOnChannelView = mFragment.findViewById(R.id.program_aired_on_channel)
        // A TextView description starts out empty, and a WebView description only gets a
        // transparent background.
        if (descriptionView is TextView) {
            val tv = (descriptionView as TextView)
            tv.text = getString(R.string.empty_text)
        } else if (descriptionView is WebView) {
            WebViewHelper.setWebViewBackgroundTransparent(
                descriptionView as WebView,
                activity
            )
        }
        actorsLabelView = mFragment.findViewById(R.id.media_actors) as TextView
        // Both label rows start hidden, and setViewData shows them only when the item has actors
        // or a director.
        actorsLabelView?.visibility = View.GONE
        actorsView = mFragment.findViewById(R.id.media_actors_value) as TextView
        directorLabelView = mFragment.findViewById(R.id.media_director) as TextView
        directorLabelView?.visibility = View.GONE
        directorView = mFragment.findViewById(R.id.media_director_value) as TextView
        // The safe casts leave these fields null when the layout lacks the button, and setViewData
        // checks for null before using them.
        watchButton = mFragment.findViewById<View>(R.id.button_recording_watch) as? View
        addChannelButton = mFragment.findViewById<View>(R.id.button_add_channel) as? View
        watchChannelButton = mFragment.findViewById<View>(R.id.button_watch) as? View
        val views: MutableList<View?> =
            ArrayList()
        for (v in views) {
            v?.setOnClickListener(this)
        }
        logoView = mFragment.findViewById(R.id.logo) as ImageView
        return mFragment
    }

    override fun onDestroy() {
        // Removes the listener that setViewData registered.
        channelMedia?.unregisterProgramSetChangedListener(this)
        super.onDestroy()
    }

    override fun onProgramsUpdated(channelMedia: ChannelMedia) {
        // When the channel's program set changes, the item is fetched again and the views are
        // refilled.
        init()
    }

    override fun onStart() {
        super.onStart()
        // Reloads on every start, so returning to the fragment shows the current item or finishes
        // the activity if the recording was deleted.
        if (itemUri != null) {
            init()
        }
    }

    override fun setViewData() {
        super.setViewData()
        val mCurrentItem = this.mCurrentItem ?: return
        mCurrentItem.let { item ->
            titleView?.text = item.name
            airingView?.text = item.mStartTime.getAiredString(requireContext())
            airedOnChannelView?.text = item.originalChannelName
            // The resource flag decides whether the description is parsed as HTML. On API 24 and
            // later, the parse uses FROM_HTML_MODE_LEGACY.
            if (resources.getBoolean(R.bool.uses_html_descriptions)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    (descriptionView as TextView).text =
                        Html.fromHtml(item.description, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    (descriptionView as TextView).text = Html.fromHtml(item.description)
                }
            } else {
                (descriptionView as TextView).text = item.description
            }
            actorsLabelView?.visibility =
                if (item.hasActors()) View.VISIBLE else View.GONE
            actorsView?.visibility =
                if (item.hasActors()) View.VISIBLE else View.GONE
            actorsView?.text = item.actors
            directorLabelView?.visibility =
                if (item.hasDirector()) View.VISIBLE else View.GONE
            directorView?.visibility =
                if (item.hasDirector()) View.VISIBLE else View.GONE
            directorView?.text = item.director
            val programPosterLink = item.posterLink
            // The poster loads only when both the logo view and the poster link exist.
            if (logoView != null && programPosterLink != null) {
                val imgUrl = programPosterLink.href
                mImageFetcherRecordings.loadImage(imgUrl, logoView)
            }
            val channelId = item.channelId
            // Looking up the channel registers this fragment as its listener, so onProgramsUpdated
            // can reload the item.
            if (!Strings.isNullOrEmpty(channelId)) {
                channelMedia = channelMediaRepository.getChannelById(channelId)
                channelMedia?.registerProgramSetChangedListener(this)
            }
        }
        // Only runs when the layout has the add-channel button. Both buttons are hidden first,
        // then each channel with the same channel id shows one of them. For example, with the
        // program running from 20:00 to 21:00, a playable channel at 20:30 shows the watch button,
        // but at 21:30 it shows the add button. Several channels can leave both buttons visible.
        channelMedia?.let { channelMedia ->
            if (addChannelButton != null) {
                val channelsByChannelId = channelMediaRepository.getChannelsByChannelId(channelMedia.channelId)
                addChannelButton?.visibility = View.GONE
                watchChannelButton?.visibility = View.GONE
                val now = DateTime()
                for (channel in channelsByChannelId) {
                    // Live channels airing the program right now get the watch button, others the add button
                    (if (channel.hasPlayable() && mCurrentItem.mStartTime.isBefore(now) && mCurrentItem.mStopTime.isAfter(now)) watchChannelButton else addChannelButton)?.visibility =
                        View.VISIBLE
                }
            }
        }
        if (watchButton != null) {
            // The button is shown when the item has a playable, or when the item has started and
            // has a recording link. For example, a program that starts in an hour and has no
            // playable stays hidden, even if it has a recording link.
            watchButton!!.visibility =
                if (!mCurrentItem.hasPlayable() && (!mCurrentItem.mStartTime.isBefore(DateTime.now()) || !mCurrentItem.hasRecordingLink())) View.GONE else View.VISIBLE
        }
    }

    /**
     * Koin injects this lazily. init uses it for the checkOKFunction it passes to HalAPI.
     */
    val appViewModel: AppViewModel by inject()

    companion object {
        private val LOG_TAG = RecordingDetailFragment::class.java.simpleName

        // The key is prefixed with the package name, giving
        // "fi.lanrovia.hbx.api.client.ui.details.item_uri".
        val ARG_ITEM_URI = RecordingDetailFragment::class.java.`package`?.name + ".item_uri"
        // Its value is only shown as the title until the item loads.
        const val ARG_ITEM_TITLE = "content_title"
    }
}
