/*
 * Shows the details of one broadcast program. onCreate builds two image fetchers and starts
 * setupProgram, which reads the channel id, start time and resource from the intent extras. It
 * looks the program up in the channel repository and, when found, hands it to showProgram, which
 * swaps a new detail fragment into the container. Between onStart and onStop the activity listens
 * for program set changes, and onProgramsUpdated repeats the lookup while no program has been
 * shown yet, so a program that arrives later is still displayed.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import org.joda.time.DateTime

class ProgramDetailActivity : MediaDetailActivity() {
    private var program: ProgramMedia? = null
    private lateinit var imageFetcher: ImageFetcher
    private lateinit var mediaDetailFragment: ProgramMediaDetailFragment
    private lateinit var backdropImageFetcher: ImageFetcher

    /**
     * Gives other code in the module read and write access to the currently shown program.
     */
    internal var mProgram: ProgramMedia?
        get() = program
        set(program) {
            this.program = program
        }


    private suspend fun setupProgram() {
        var programMedia: ProgramMedia?
        val b = intent.extras ?: return
        with(b) {
            // The start time is stored as epoch milliseconds. If the extra is missing, getLong
            // returns 0, and that start time then matches no program.
            mediaProgramStart = DateTime(getLong("program_index"))
            mediaChannelId = getString("stream_id", "")
            mediaResource = getString("media_resource", "")
        }

        programMedia = null
        if (mediaChannelId.isNotEmpty()) {
            val channel = channelMediaRepository.getChannelById(mediaChannelId)
            programMedia = channel?.getProgram(mediaProgramStart)
            if (programMedia == null) {
                Log.w(TAG, "Program was not found in channel lists")
                if (mediaResource.isNotEmpty()) {
                    // Repeats the repository lookup to tell a channel that is not loaded apart
                    // from a program that is merely missing.
                    val c = channelMediaRepository.getChannelById(mediaChannelId)
                    if (c != null) {
                        // Channel is loaded but the program is missing: fetch the program data for the resource
                        EPGService
                            .runFetchProgramData(this, mediaResource)
                    } else {
                        Log.e(
                            TAG,
                            "Channel was not loaded for id: $mediaChannelId",
                        )
                        // Only when the channel is not loaded is the program built straight from
                        // the resource. In the other branch programMedia stays null, and display
                        // waits for onProgramsUpdated.
                        programMedia = HalAPI.getTransformedHal(
                            this,
                            arrayOf(mediaResource),
                        )
                    }
                }
            }
        }
        programMedia?.let { media ->
            this.mediaResource = media.resourceHref
            // A program that has already started and has a recording link fetches its data from
            // the recording. For example, a program starting at 10:00 opened at 10:30 uses the
            // recording href, while one opened at 09:30 uses resourceHref.
            val href = if (media.hasRecordingLink() && media.mStartTime.isBefore(DateTime.now()))
                media.recordingLink!!.href else media.resourceHref
            EPGService.runFetchProgramData(this, href)
            showProgram(media)
            sendViewItemEvent(media)
        }
    }

    override fun onProgramsUpdated() {
        super.onProgramsUpdated()
        val channel: ChannelMedia?
        if (program == null) {
            var programMedia: ProgramMedia?
            channel =
                if (mediaChannelId.isNotEmpty()) channelMediaRepository.getChannelById(mediaChannelId) else null
            programMedia = channel?.getProgram(mediaProgramStart)
            if (programMedia != null && programMedia != program) {
                showProgram(programMedia)
            }
        }
    }

    fun showProgram(program: ProgramMedia) {
        // Activity might have finished by the time this is called.
        if (isFinishing)
            return
        this@ProgramDetailActivity.program = program
        // Each call creates a fresh fragment that replaces the previous one.
        // commitAllowingStateLoss lets the commit run even after the state has been saved.
        mediaDetailFragment = ProgramMediaDetailFragment().apply {
            setImageFetcher(program, imageFetcher, backdropImageFetcher)
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.item_detail_container, mediaDetailFragment)
            .commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_detail)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<FrameLayout>(R.id.item_detail_container)

        val imageHeight = resources.getDimensionPixelSize(R.dimen.channel_image_height)
        // Both fetchers must exist before setupProgram runs, because showProgram passes them to
        // the fragment. The coroutine below is therefore launched only after they are assigned.
        imageFetcher = ImageFetcherHelper.getImageFetcher(this, imageHeight)
        backdropImageFetcher = ImageFetcherHelper.getImageFetcher(
            this,
            resources.getDimensionPixelSize(R.dimen.height_movie_item_backdrop),
        )

        // launchWhenCreated suspends the coroutine whenever the lifecycle is below CREATED.
        lifecycleScope.launchWhenCreated {
            setupProgram()
        }
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        setCurrentScreenName("Program Details")
    }


    override fun onStart() {
        super.onStart()
        // Registration here is paired with removal in onStop, so update callbacks arrive only
        // while the activity is started.
        channelMediaRepository.registerProgramSetChangedListener(this)
    }

    override fun onStop() {
        channelMediaRepository.unregisterProgramSetChangedListener(this)
        super.onStop()
    }

    companion object {
        private const val TAG = "ProgramDetailActivity"
    }

}
