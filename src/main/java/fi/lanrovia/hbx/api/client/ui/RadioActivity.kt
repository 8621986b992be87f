/*
 * Hosts the radio screen: a channel list fragment plus a now-playing panel with the channel name,
 * logo, current and next programs, a progress bar and a play/stop button. onCreate picks and
 * inflates the layout, adds the fragment and binds the views. onResume then starts, once per
 * instance, coroutines that collect view-model flows into the collector classes, which call back
 * into the public update and play methods. Channel choices from the fragment or a stream_id extra
 * go into the view model, and the collectors react to the flow updates that follow. Playback goes
 * through a lazily created RadioPlaybackDelegate, and the want-playback choice is stored in the
 * view model.
 */
package fi.lanrovia.hbx.api.client.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.models.RadioViewModel
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.mediaplayer.DefaultRadioChannelAccessDelegate
import fi.lanrovia.hbx.api.mediaplayer.RadioPlaybackDelegate
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import org.joda.time.format.DateTimeFormatter
import org.koin.androidx.viewmodel.ext.android.viewModel

class RadioActivity : DataAccessActivity(), RadioFragment.Callbacks,
    View.OnClickListener {
    companion object {
        /**
         * Intent extra key whose int value, when present, replaces the default layout resource in
         * onCreate.
         */
        const val ARG_CONTENT_VIEW = "content_view"
    }

    /**
     * Null until onCreate; ChannelNameCollector passes it the channel logo URI and the logo view.
     */
    var imageFetcher: ImageFetcher? = null
    lateinit var mTimeFormat: DateTimeFormatter
    /**
     * These lateinit views are bound in onCreate, so every collector and playChannel must run only
     * after that, as the resumed-state launches ensure.
     */
    lateinit var mtvCurrentChannel: TextView
    lateinit var mtvCurrentProgram: TextView
    lateinit var mtvCurrentProgramStart: TextView
    lateinit var mtvNextProgram: TextView
    lateinit var mtvNextProgramStart: TextView
    lateinit var mpbProgress: ProgressBar

    /**
     * Nullable because the cast in onCreate allows the layout to have no logo view.
     */
    var channelLogoView: ImageView? = null
    lateinit var mivPlayPause: ImageView
    /**
     * Keeps onResume from launching a second set of collectors on later resumes of the same
     * instance.
     */
    private var collectorsStarted = false

    val viewModel: RadioViewModel by viewModel()
    /**
     * Built on first access, with the activity itself as the second argument.
     */
    val radioPlaybackDelegate: RadioPlaybackDelegate by lazy {
        RadioPlaybackDelegate(
            context,
            this,
            DefaultRadioChannelAccessDelegate(context)
        )
    }

    /**
     * Null media hides the name, start time and progress bar. INVISIBLE keeps their layout space,
     * so the panel does not reflow. isSelected is set, which a marquee TextView needs in order to
     * scroll a long name.
     */
    fun updateCurrentProgram(media: ProgramMedia?) {
        val visibility = if (media == null) View.INVISIBLE else View.VISIBLE
        mtvCurrentProgram.text = media?.name ?: ""
        mtvCurrentProgram.isSelected = true
        mtvCurrentProgram.visibility = visibility
        mtvCurrentProgramStart.text = mTimeFormat.print(media?.mStartTime)
        mtvCurrentProgramStart.visibility = visibility
        mpbProgress.visibility = visibility
    }

    /**
     * Works like updateCurrentProgram for the next program, but leaves the progress bar alone.
     */
    fun updateNextProgram(media: ProgramMedia?) {
        val visibility = if (media == null) View.INVISIBLE else View.VISIBLE
        mtvNextProgram.text = media?.name ?: ""
        mtvNextProgram.isSelected = true
        mtvNextProgram.visibility = visibility
        mtvNextProgramStart.text = mTimeFormat.print(media?.mStartTime)
        mtvNextProgramStart.visibility = visibility
    }

    /**
     * Opens the stream, shows the stop icon and stores want-playback as true. That lets
     * ChannelNameCollector start playback again on later channel emissions.
     */
    fun playChannel(media: ChannelMedia) {
        radioPlaybackDelegate.openMedia(media)
        mivPlayPause.visibility = View.VISIBLE
        mivPlayPause.setImageResource(R.drawable.selector_btn_stop_primary)
        viewModel.storeWantPlaybackMode(true)
    }

    /**
     * Acts as a toggle. While playing, it stops, shows a tinted play icon and clears
     * want-playback. Otherwise it plays the current channel, or does nothing when none is
     * selected.
     */
    override fun onClick(v: View) {
        if (radioPlaybackDelegate.isPlaying()) {
            radioPlaybackDelegate.stop()
            mivPlayPause.setImageResource(R.drawable.ic_icons_play)
            mivPlayPause.imageTintList =
                context.getColorStateList(R.color.selector_foreground_default_on_dark)
            mivPlayPause.visibility = View.VISIBLE
            viewModel.storeWantPlaybackMode(false)
        } else {
            viewModel.currentChannelFlow.value?.let {
                playChannel(
                    it
                )
                mivPlayPause.setImageResource(R.drawable.selector_btn_stop_primary)
                mivPlayPause.visibility = View.VISIBLE
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.elevation = 0f
        var contentViewId = R.layout.activity_radio_view
        // Extras are read before setContentView because ARG_CONTENT_VIEW decides which layout is
        // inflated.
        intent.extras?.let {
            if (it.containsKey(ARG_CONTENT_VIEW)) {
                contentViewId = it.getInt(ARG_CONTENT_VIEW)
            }

            if (it.containsKey("activity_name")) {
                supportActionBar?.title = it.getString("activity_name")
            }

            // A stream_id extra preselects that channel. playChannel is deferred until the
            // activity is resumed, after the views it touches have been bound below.
            if (it.containsKey("stream_id")) {
                channelMediaRepository.getChannelById(it.getString("stream_id"))?.let {
                    viewModel.setSelectedChannel(it)
                    lifecycleScope.launchWhenResumed { playChannel(it) }
                }
            }
        }
        setContentView(contentViewId)
        val imageThumbSize =
            resources.getDimensionPixelSize(R.dimen.channel_image_height)
        imageFetcher = ImageFetcherHelper.getImageFetcher(this, imageThumbSize)
        mTimeFormat = DateFormatHelper.getTimeFormat(this)
        // Masks out the screen-size bits and compares them with LARGE, so this is true for large
        // and larger screens. The result is passed to RadioFragment.newInstance.
        val IS_DUAL = resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK >=
                Configuration.SCREENLAYOUT_SIZE_LARGE
        // The fragment is not added when the activity is already finishing or restored from saved state.
        if (!isFinishing && savedInstanceState == null) {
            val frag: RadioFragment = RadioFragment.Companion.newInstance(
                IS_DUAL,
                R.layout.radio_fragment_list
            )
            supportFragmentManager.beginTransaction()
                .add(R.id.radio_channels_container, frag)
                .commit()
            // Runs the add at once, so the fragment exists before onCreate returns.
            supportFragmentManager.executePendingTransactions()
        }

        mtvCurrentChannel = findViewById<View>(R.id.channel_name) as TextView
        mtvCurrentProgram = findViewById<View>(R.id.channel_program) as TextView
        mtvCurrentProgramStart = findViewById<View>(R.id.program_start) as TextView
        mtvNextProgram = findViewById<View>(R.id.channel_program_next) as TextView
        mtvNextProgramStart = findViewById<View>(R.id.program_start_next) as TextView

        channelLogoView = findViewById<View>(R.id.logo) as ImageView?
        mivPlayPause = findViewById<View>(R.id.iv_play_pause) as ImageView
        mpbProgress = findViewById<View>(R.id.program_progress_bar) as ProgressBar
        mivPlayPause.setOnClickListener(this)
        mivPlayPause.visibility = View.VISIBLE
    }

    /**
     * Stops playback on destroy only when a channel is selected.
     */
    override fun onDestroy() {
        viewModel.currentChannelFlow.value?.let {
            radioPlaybackDelegate.stop()
        }
        super.onDestroy()
    }

    override fun initData() {
        init()
    }

    fun init() {
    }

    /**
     * Reloads the channel from its resource link through HalAPI and casts the result. It returns
     * null when the channel has no link.
     */
    private suspend fun fetchChannel(channel: ChannelMedia): ChannelMedia? {
        channel.resourceLink?.let { channelResourceLink ->
            return HalAPI.getTransformedHal(this@RadioActivity, arrayOf(channelResourceLink.href)) as ChannelMedia?
        }
        return null
    }

    /**
     * A ChannelMedia item is selected, fetched and then played inside lifecycleScope. Any other
     * item, or null, clears the selection.
     */
    override fun onItemSelected(mediaItem: Media?) {
        (mediaItem as? ChannelMedia)?.let { channel ->
            viewModel.setSelectedChannel(channel)
            lifecycleScope.async {
                fetchChannel(channel)?.let { playChannel(it) }
            }
        } ?: run {
            viewModel.setSelectedChannel(null)
            return
        }
    }

    override fun onResume() {
        super.onResume()
        // do stuff in here which you start when user starts to interact with the  app
        setCurrentScreenName("Radio")
        if (collectorsStarted) return
        collectorsStarted = true

		// Each flow is collected in its own coroutine, and launchWhenResumed suspends collection
		// while the activity is not resumed.
		lifecycleScope.launchWhenResumed {
			channelMediaRepository.radioChannelMediaStateFlow
					.collect(OngoingProgramsCollector(this@RadioActivity))
		}

		lifecycleScope.launchWhenResumed {
			// Ticker flow: the first Unit comes after one second and then one every second, each
			// driving a ProgressBarUpdater refresh.
			flow {
				delay(1000)  // initial delay
				while (true) {
					emit(Unit)
					delay(1000) // subsequent delay
				}
			}.collect(ProgressBarUpdater(this@RadioActivity))
		}

		lifecycleScope.launchWhenResumed {
			// Each selected-channel change updates the name and logo and may start playback
			// through ChannelNameCollector.
			viewModel.currentChannelFlow.collect(ChannelNameCollector(this@RadioActivity))
		}

		lifecycleScope.launchWhenResumed {
			viewModel.currentProgramFlow.collect(CurrentProgramCollector(this@RadioActivity))
		}

		lifecycleScope.launchWhenResumed {
			viewModel.nextProgramFlow.collect(NextProgramCollector(this@RadioActivity))
		}
    }
}
