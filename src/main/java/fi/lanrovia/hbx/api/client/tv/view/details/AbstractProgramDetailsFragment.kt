/*
 * Shows a leanback details screen for a program, its channel and its recording, and turns the HAL
 * forms, links and subscriptions on those resources into on-screen actions. Loads run in a chain:
 * a TASK_PROGRAM result calls setupProgram, which starts TASK_CHANNEL; setupChannel then starts
 * TASK_RECORDING, and setupRecording fills in whatever the program did not provide. Clicking
 * record, remove, subscribe or unsubscribe opens an option picker through showOptionsFragment. The
 * chosen index comes back in onActivityResult, which restarts a POST or DELETE loader, and a
 * successful reply asks EPGService to refetch the affected program data. The forms and
 * subscription lists saved by the setup methods are the shared state that the click handler and
 * onActivityResult read later. Subclasses supply the row presenter, initData and reloadData.
 */
package fi.lanrovia.hbx.api.client.tv.view.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnActionClickedListener
import androidx.leanback.widget.SparseArrayObjectAdapter
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.model.PlaybackSession
import fi.lanrovia.hbx.api.client.tv.view.playback.PlaybackActivity
import fi.lanrovia.hbx.api.client.tv.view.step.GuidedStepActivity
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService.Companion.getText
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.Subscription
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import fi.lanrovia.hbx.api.hal.datastructures.forms.RecordSubscribeForm
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.transform.GenericTransformFactory
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory
import fi.lanrovia.hbx.api.hal.transform.Transform
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

abstract class AbstractProgramDetailsFragment : AbstractDetailsFragment(),
    LoaderManager.LoaderCallbacks<HalResponse<*>>, ChannelMediaRepository.ProgramSetChangedListener {

    /**
     * Loader ids, argument keys, picker request codes and action ids. Action ids also serve as
     * keys in the sparse action adapter through toInt(), and that adapter orders items by key, so
     * these numbers fix the order of the buttons.
     */
    companion object {
        /**
         * Loader ids passed to LoaderManager; onCreateLoader and onLoadFinished both switch on
         * them, so every id needs a branch in each.
         */
        const val TASK_PROGRAM: Int = 0
        const val TASK_CHANNEL: Int = 1
        const val TASK_RECORDING: Int = 2
        const val TASK_SESSION: Int = 3
        const val TASK_RECORD: Int = 4
        const val TASK_DELETE: Int = 5
        const val TASK_SUBSCRIBE: Int = 6

        const val KEY_OPTION = "option"
        const val KEY_SESSION = "session"
        const val KEY_CHANNEL = "channel"
        const val KEY_RECORDING = "recording"

        /**
         * Request codes for the option picker; onActivityResult uses them to pick which list or
         * form the selected index refers to.
         */
        const val REQUEST_REMOVE = 0
        const val REQUEST_RECORD = 1
        const val REQUEST_SUBSCRIBE = 2
        const val REQUEST_UNSUBSCRIBE = 3

        const val SORTING_WATCH = 0
        const val SORTING_PLAY = 1
        const val SORTING_RECORD = 2
        const val SORTING_REMOVE = 3
        const val SORTING_SUBSCRIBE = 4
        const val SORTING_UNSUBSCRIBE = 5

        /**
         * Leanback Action ids are Long; the same values, converted with toInt(), are the keys for
         * set and clear on actionAdapter.
         */
        const val ACTION_PLAY_CHANNEL = 0L
        const val ACTION_PLAY_RECORDING = 1L
        const val ACTION_RECORD = 2L
        const val ACTION_REMOVE = 3L
        const val ACTION_SUBSCRIBE = 4L
        const val ACTION_UNSUBSCRIBE = 5L

        /**
         * A null option or label becomes an empty string rather than being dropped, so the label
         * list keeps one entry per form option and the picked index still matches the form's
         * option index.
         */
        fun pluckFromLabel(option: IntentForm.Option?): String = option?.label ?: ""

        /**
         * Falls back from the readable record location to the title and then to an empty string,
         * keeping one label per subscription so indices line up with the subscription list.
         */
        fun pluckSubscriptionLabel(subscription: Subscription?): String =
                subscription?.getReadableRecordLocation() ?: subscription?.title ?: ""

        /**
         * With exactly one option the picker is skipped and index 0 goes straight into
         * onActivityResult as if the user had picked it. Otherwise GuidedStepActivity is started
         * in options mode with a scene transition. An empty list takes the picker branch with an
         * empty array.
         */
        private fun showOptionsFragment(
                fragment: AbstractProgramDetailsFragment,
                requestCode: Int,
                title: String?,
                description: String?,
                options: Collection<String>
        ) {
            // Example: a record form with a single option gives onActivityResult(REQUEST_RECORD,
            // 0, selected-option = 0), which starts the TASK_RECORD loader at once with no dialog.
            if (options.size == 1) {
                fragment.onActivityResult(requestCode, 0, Intent().putExtra("selected-option", 0))
            } else {
                val values = options.toTypedArray()

                val intent = Intent(fragment.activity, GuidedStepActivity::class.java)
                // The fragment must be attached; the !! throws if there is no activity.
                val activity = fragment.activity!!
                val bundle =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle()

                // The picker receives its title, description and option labels in a nested
                // "arguments" bundle. Its result must carry the "selected-option" extra, because
                // that is what onActivityResult reads.
                intent.putExtra("action", GuidedStepActivity.Action.OPTIONS)

                val bundleArguments = Bundle()
                bundleArguments.putString("title", title)
                bundleArguments.putString("description", description)
                bundleArguments.putStringArray("options", values)
                intent.putExtra("arguments", bundleArguments)

                // The result comes back to this fragment's onActivityResult with the same
                // requestCode.
                fragment.startActivityForResult(intent, requestCode, bundle)
            }
        }
    }

    /**
     * transformFactory parses the plain PlaybackSession response; halTransformFactory parses the
     * HAL resources: program, channel and recording.
     */
    private lateinit var transformFactory: GenericTransformFactory
    private lateinit var halTransformFactory: HalResourceTransformFactory

    /**
     * Shared with the details row through the row setter. Keyed set and clear calls let each setup
     * method add or remove one action without touching the others.
     */
    private lateinit var actionAdapter: SparseArrayObjectAdapter

    /**
     * When true, setupProgram only records whether the record and subscribe forms exist, using the
     * two flags below, and setupChannel shows those actions only if the channel has open access.
     */
    private var allowRecordingOfOpenChannelsOnly: Boolean = false
    private var recordFormEnabled: Boolean = false
    private var subscribeFormEnabled: Boolean = false

    /**
     * Written only in onLoadFinished from loader results; subclasses can read them.
     */
    var programMedia: ProgramMedia? = null
        private set
    var recordingMedia: RecordingProgramMedia? = null
        private set
    var channelMedia: ChannelMedia? = null
        private set

    /** Global reference to [IntentForm] for recording. */
    private var recordForm: IntentForm? = null

    /** Global reference to [IntentForm] for subscriptions. */
    private var subscribeForm: RecordSubscribeForm? = null

    /**
     * Source lists for the remove and unsubscribe pickers. onActivityResult indexes into them with
     * the picked position, so they must still hold the same entries when the result arrives.
     */
    private var favoriteSubscriptions : List<Subscription> = listOf()
    private var continuousSubscriptions : List<Subscription> = listOf()

    /**
     * Root rows adapter; the row setter replaces its contents with the details row.
     */
    private lateinit var adapter: ArrayObjectAdapter

    /**
     * Assigning a row attaches the shared action adapter and replaces every row in the adapter
     * with it. Assigning null throws through checkNotNull before any state changes.
     */
    var row: DetailsOverviewRow? = null
        set(row) {
            checkNotNull(row)
            row.setActionsAdapter(actionAdapter)
            adapter.clear()
            adapter.add(row)
            field = row
        }

    /**
     * Subclasses supply the presenter for the details row, the initial data load and the reload
     * run on repository changes.
     */
    abstract fun createPresenter(): FullWidthDetailsOverviewRowPresenter
    abstract fun initData()

    /**
     * adapter and actionAdapter are created before initData because the row setter reads both
     * lateinit fields and would throw if initData assigned a row earlier.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        transformFactory = GenericTransformFactory(requireActivity())
        halTransformFactory = HalResourceTransformFactory(requireActivity())

        val detailsPresenter = createPresenter()
        // Routes every action button press to the inner ActionClickListener, which reads this
        // fragment's current forms and lists.
        detailsPresenter.onActionClickedListener = ActionClickListener(this)

        // Pairs the details row with the "hero" shared element of the enter transition; the row is
        // kept out of the entrance transition.
        val helper = FullWidthDetailsOverviewSharedElementHelper()
        helper.setSharedElementEnterTransition(activity, "hero")
        detailsPresenter.setListener(helper)
        detailsPresenter.isParticipatingEntranceTransition = false
        prepareEntranceTransition()

        val presenterSelector = ClassPresenterSelector()
        presenterSelector.addClassPresenter(DetailsOverviewRow::class.java, detailsPresenter)
        presenterSelector.addClassPresenter(ListRow::class.java, ListRowPresenter())
        adapter = ArrayObjectAdapter(presenterSelector)
        actionAdapter = SparseArrayObjectAdapter()
        this.setAdapter(adapter)

        // The open-channels flag is read only after initData, so a setup method that runs during
        // initData still sees the default false.
        initData()

        allowRecordingOfOpenChannelsOnly = resources.getBoolean(
                R.bool.hack_allow_recording_of_only_open_channels
        )

        // Registered here and removed in onDestroy; both callbacks from the repository reload the
        // data.
        channelMediaRepository.registerProgramSetChangedListener(this)
    }

    override fun onStart() {
        super.onStart()
        updateBackground(null)
    }

    override fun onDestroy() {
        channelMediaRepository.unregisterProgramSetChangedListener(this)
        // Always hands RESULT_OK with an empty intent to the hosting activity, whatever happened
        // on this screen.
        activity?.setResult(Activity.RESULT_OK, Intent())
        super.onDestroy()
    }

    /**
     * Builds one HalRequest per loader id. args must be non-null even for TASK_SESSION, which
     * ignores them, so the play click passes an empty Bundle.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): HalLoader {
        checkNotNull(args)

        when (id) {
            TASK_PROGRAM -> {
                val mediaItem = checkNotNull(args.getString("mediaItem"))
                return HalRequest.builder<ProgramMedia>().method(HalRequest.Method.GET).path(mediaItem)
                        .transform(halTransformFactory.getTransformForClass(ProgramMedia::class.java))
                        .build().toLoader(activity)
            }
            TASK_CHANNEL -> {
                val channel = checkNotNull(args.getString(KEY_CHANNEL))
                return HalRequest.builder<ChannelMedia>().method(HalRequest.Method.GET).path(channel)
                        .transform(halTransformFactory.getTransformForClass(ChannelMedia::class.java))
                        .build().toLoader(activity)
            }
            TASK_RECORDING -> {
                val recording = checkNotNull(args.getString(KEY_RECORDING))
                val loader = HalRequest.builder<RecordingProgramMedia>().method(HalRequest.Method.GET)
                        .path(recording)
                        .transform(halTransformFactory.getTransformForClass(RecordingProgramMedia::class.java))
                        .build()
                        .toLoader(activity)
                // The recording loader gets an update throttle of 3000 ms, which caps how often it
                // reloads.
                loader.setUpdateThrottle(3000)
                return loader
            }
            TASK_SESSION -> {
                // The session form comes from the loaded recording; it is POSTed to its own href
                // and the reply is parsed into a PlaybackSession.
                val sessionCreateForm = checkNotNull(recordingMedia?.sessionCreateForm)
                return HalRequest.builder<PlaybackSession>().method(HalRequest.Method.POST)
                        .body(sessionCreateForm).path(sessionCreateForm.href)
                        .transform(transformFactory.getTransformForClass(PlaybackSession::class.java))
                        .build().toLoader(activity)
            }
            TASK_RECORD -> {
                // The chosen index is written into the shared form object before it is posted, so
                // the form itself carries the user's choice as the request body.
                val requestForm = requireNotNull(recordForm) { "Record form option not found." }
                val index = args.getInt(KEY_OPTION)
                requestForm.setSelectedOption(index)

                return HalRequest.builder<ReadableRepresentation>().method(HalRequest.Method.POST)
                        .body(recordForm)
                        .transform(Transform.TRANSFORM_NOOP)
                        .build().toLoader(activity)
            }
            TASK_DELETE -> {
                // The URL is a subscription's resourceHref, put under KEY_OPTION by
                // onActivityResult for both remove and unsubscribe.
                val url = args.getString(KEY_OPTION)
                return HalRequest.builder<ReadableRepresentation>().method(HalRequest.Method.DELETE)
                        .path(url)
                        .transform(Transform.TRANSFORM_NOOP)
                        .build().toLoader(activity)
            }
            TASK_SUBSCRIBE -> {
                // Same pattern as TASK_RECORD: the subscribe form's selected option is set and
                // then the form is POSTed.
                val requestForm = requireNotNull(subscribeForm) { "No subscribe form found." }
                val index = args.getInt(KEY_OPTION)
                requestForm.setSelectedOption(index)
                return HalRequest.builder<ReadableRepresentation>().method(HalRequest.Method.POST)
                        .body(subscribeForm)
                        .transform(Transform.TRANSFORM_NOOP)
                        .build().toLoader(activity)
            }
            else -> throw IllegalArgumentException("No loader with id $id specified.")
        }
    }

    /**
     * A null result is ignored. Each branch stores its resource and calls the matching setup
     * method, which continues the program, channel and recording chain.
     */
    override fun onLoadFinished(loader: Loader<HalResponse<*>>, data: HalResponse<*>?) {
        if (data == null) return

        when (loader.id) {
            TASK_PROGRAM -> {
                // A 404 finishes the activity, but setupProgram still runs; with a null body it
                // clears all actions.
                if (data.responseCode == 404) {
                    activity?.finish()
                }
                programMedia = data.body as ProgramMedia?
                setupProgram()
            }
            TASK_CHANNEL -> {
                channelMedia = data.body as ChannelMedia?
                setupChannel()
            }
            TASK_RECORDING -> {
                // A missing recording closes the screen only when there is no program to show
                // instead.
                if (programMedia == null && data.responseCode == 404) {
                    activity?.finish()
                }
                recordingMedia = data.body as RecordingProgramMedia?
                setupRecording()
            }
            TASK_SESSION -> {
                // Playback needs both the session and the recording, because the recording
                // supplies the title, poster, description and start time.
                if (data.body != null && recordingMedia != null) {
                    val session = data.body as PlaybackSession
                    val intent = Intent(activity, PlaybackActivity::class.java)
                    intent.putExtra("video_mode", LanroviaPlaybackController.VideoMode.VOD)
                    intent.putExtra("stream_uri", session.playbackUri.href)
                    intent.putExtra("session_constraint_bundle", session.sessionConstraints)
                    intent.putExtra("stream_title", recordingMedia!!.title)
                    intent.putExtra("stream_poster", recordingMedia!!.posterHref)
                    intent.putExtra("stream_description", recordingMedia!!.description)
                    // The start time is formatted twice, as a date and as a time in the activity's
                    // time format, and the two are joined with a space.
                    intent.putExtra(
                            "primary-info",
                            DateFormatHelper.dateFormat
                                    .print(recordingMedia!!.mStartTime) + " " + DateFormatHelper.getTimeFormat(
                                    activity
                            )
                                    .print(recordingMedia!!.mStartTime)
                    )
                    // The channel title is optional; an empty string is sent when the channel has
                    // not loaded.
                    intent.putExtra("secondary-info", if (channelMedia != null) channelMedia!!.title else "")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }
            }
            /** 200 OK, 201 Created, 202 Accepted, 204 No Content, 403 Forbidden */
            TASK_RECORD, TASK_SUBSCRIBE -> {
                // Success codes refresh the program and recording data at once. A 202 defers the
                // refresh until the activity is resumed. A 403 shows the server's message, and any
                // other code is ignored.
                when (data.responseCode) {
                    204, 200, 201 -> {
                        // Example: with both program and recording loaded, two hrefs are sent;
                        // with only the recording, one.
                        val hrefs = arrayListOf<String>().apply {
                            programMedia?.let { add(it.resourceHref) }
                            recordingMedia?.let { add(it.resourceHref) }
                        }
                        EPGService.runFetchProgramData(requireActivity(), hrefs)
                    }
                    /** Accepted for later processing. */
                    202 -> {
                        // The hrefs are collected inside the block, so they reflect the fields as
                        // they are when the activity resumes, not when the reply arrived.
                        requireActivity().lifecycleScope.launchWhenResumed {
                            val hrefs = arrayListOf<String>().apply {
                                programMedia?.let { add(it.resourceHref) }
                                recordingMedia?.let { add(it.resourceHref) }
                            }
                            EPGService.runFetchProgramData(requireActivity(), hrefs)
                        }
                    }
                    403 -> {
                        // The message is taken from the error representation only if it is a
                        // String; otherwise a fixed fallback text is shown.
                        val message = data.error?.getValue("message", null) as? String
                        Toast.makeText(requireContext(), message ?: "Unable to complete request", Toast.LENGTH_LONG).show()
                    }
                    else -> {

                    }
                }
            }
            /** 200 OK, 201 Created, 204 No Content */
            TASK_DELETE -> {
                // On a successful delete the recording is also dropped from the repository by
                // channel id and start time before the refetch.
                if (data.responseCode == 200 || data.responseCode == 201 || data.responseCode == 204) {
                    val hrefs = arrayListOf<String>().apply {
                        programMedia?.let { add(it.resourceHref) }
                        recordingMedia?.let {
                            add(it.resourceHref)
                            channelMediaRepository.removeRecording(it.channelId, it.mStartTime)
                        }
                    }
                    EPGService.runFetchProgramData(requireActivity(), hrefs)
                }
            }
        }
    }

    /**
     * Nothing is held from loader data beyond the fields, so a reset needs no cleanup.
     */
    override fun onLoaderReset(loader: Loader<HalResponse<*>>) {}

    /**
     * A missing intent or a missing or negative "selected-option" is treated as a cancel.
     * Otherwise the index selects a subscription to delete or an option of the record or subscribe
     * form.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data == null) return

        val selected = data.getIntExtra("selected-option", -1)
        if (selected <0 ) return

        val arguments = Bundle()
        when (requestCode) {
            REQUEST_REMOVE -> {
                // Example: with favoriteSubscriptions = [A, B] and selected = 1, a DELETE goes to
                // B.resourceHref.
                arguments.putString(KEY_OPTION, favoriteSubscriptions[selected].resourceHref)
                LoaderManager.getInstance(this).restartLoader(TASK_DELETE, arguments, this)
            }
            REQUEST_RECORD -> {
                arguments.putInt(KEY_OPTION, selected)
                 // The loader starts only while the form still exists, because onCreateLoader
                 // requires it through requireNotNull.
                 recordForm?.let {
                    LoaderManager.getInstance(this).restartLoader(TASK_RECORD, arguments, this)
                }
            }
            REQUEST_SUBSCRIBE -> {
                arguments.putInt(KEY_OPTION, selected)
                subscribeForm?.let {
                    LoaderManager.getInstance(this).restartLoader(TASK_SUBSCRIBE, arguments, this)
                }
            }
            REQUEST_UNSUBSCRIBE -> {
                // Unsubscribe reuses the TASK_DELETE loader, deleting the chosen continuous
                // subscription by its resourceHref.
                arguments.putString(KEY_OPTION, continuousSubscriptions[selected].resourceHref)
                LoaderManager.getInstance(this).restartLoader(TASK_DELETE, arguments, this)
            }
        }
    }

    override fun onSetDetailsOverviewRowStatus(
        presenter: FullWidthDetailsOverviewRowPresenter,
        viewHolder: FullWidthDetailsOverviewRowPresenter.ViewHolder,
        adapterPosition: Int,
        selectedPosition: Int,
        selectedSubPosition: Int
    ) {
        // Keeps the details row in the half state regardless of which position is selected.
        presenter.setState(viewHolder, FullWidthDetailsOverviewRowPresenter.STATE_HALF)
    }

    /**
     * With no program, every action is cleared and nothing further loads, so no channel or
     * recording request follows.
     */
    open fun setupProgram() {
        val mediaItem = programMedia
        if (mediaItem == null) {
            actionAdapter.clear()
            return
        }
        // The program's own record form comes first; a RecordingProgramMedia's favorite form is
        // the fallback.
        val recordForm = programMedia!!.recordForm

        /**
         * Use favorite / record option for recording if the ProgramMedia is RecordingProgramMedia
         */
        val favoriteForm = when (mediaItem) {
            is RecordingProgramMedia -> mediaItem.favoriteForm
            else -> null
        }
        if (recordForm != null || favoriteForm != null) {
            // Remember the record form.
            this.recordForm = recordForm ?: favoriteForm

            // Under the open-channels flag, the record action is not added here; setupChannel adds
            // it once the channel's access is known.
            if (allowRecordingOfOpenChannelsOnly) {
                recordFormEnabled = true
            } else {
                actionAdapter.set(
                        ACTION_RECORD.toInt(), Action(
                        ACTION_RECORD,
                        getText(activity, R.string.recording_schedule)
                )
                )
            }
        } else {
            if (allowRecordingOfOpenChannelsOnly) {
                recordFormEnabled = false
            } else {
                actionAdapter.clear(ACTION_RECORD.toInt())
            }
            // Clearing the saved form keeps a stale form from being posted by a later record
            // click.
            this.recordForm = null
        }

        val subscriptionForm = programMedia!!.subscribeForm
        if (subscriptionForm != null) {
            subscribeForm = subscriptionForm

            // Same deferral as the record action: under the flag, setupChannel decides whether
            // subscribe is shown.
            if (allowRecordingOfOpenChannelsOnly) {
                subscribeFormEnabled = true
            } else {
                actionAdapter.set(
                        ACTION_SUBSCRIBE.toInt(), Action(
                        ACTION_SUBSCRIBE, getText(activity, R.string.recording_always_save)
                )
                )
            }
        } else {
            if (allowRecordingOfOpenChannelsOnly) {
                subscribeFormEnabled = false
            } else {
                actionAdapter.clear(ACTION_SUBSCRIBE.toInt())
            }
            subscribeForm =  null
        }

        // Remove is offered only when the program has favorite subscriptions; the list is copied
        // so the picker indices match it later.
        if (programMedia!!.favoriteSubscriptions.isNotEmpty()) {
            this.favoriteSubscriptions = programMedia!!.favoriteSubscriptions
            actionAdapter.set(
                    ACTION_REMOVE.toInt(), Action(
                    ACTION_REMOVE, getText(activity, R.string.general_remove)
            )
            )
        } else {
            actionAdapter.clear(ACTION_REMOVE.toInt())
            this.favoriteSubscriptions = listOf()
        }

        if (programMedia!!.continuousSubscriptions.isNotEmpty()) {
            this.continuousSubscriptions = programMedia!!.continuousSubscriptions
            actionAdapter.set(
                    ACTION_UNSUBSCRIBE.toInt(), Action(
                    ACTION_UNSUBSCRIBE,
                    getText(activity, R.string.recordings_do_not_always_save)
            )
            )
        } else {
            actionAdapter.clear(ACTION_UNSUBSCRIBE.toInt())
            this.continuousSubscriptions = listOf()

        }

        // A channel link restarts TASK_CHANNEL, replacing any earlier channel load, so each
        // program result leads to setupChannel and then setupRecording again.
        val channelLink = programMedia!!.channelLink
        if (channelLink != null) {
            val channel = Bundle()
            channel.putString(KEY_CHANNEL, channelLink.href)
            LoaderManager.getInstance(this).restartLoader(TASK_CHANNEL, channel, this)
        }
    }

    /**
     * Live playback is offered only when the channel reports something playable.
     */
    open fun setupChannel() {
        /**
         * Play channel only if it's a playable event.
         */
        if (channelMedia != null && channelMedia!!.hasPlayable()) {
            actionAdapter.set(
                    ACTION_PLAY_CHANNEL.toInt(),
                    Action(
                            ACTION_PLAY_CHANNEL,
                            getText(activity, R.string.general_watch_live),
                            null
                    )
            )
        } else {
            actionAdapter.clear(ACTION_PLAY_CHANNEL.toInt())
        }

        // Under the flag, record and subscribe each need the form-present flag from setupProgram
        // and open channel access. Without a loaded program both flags stay false and the actions
        // are cleared.
        if (allowRecordingOfOpenChannelsOnly) {
            if (recordFormEnabled && channelMedia != null && channelMedia!!.hasOpenAccess()) {
                actionAdapter.set(
                        ACTION_RECORD.toInt(),
                        Action(ACTION_RECORD, getText(activity, R.string.recording_schedule))
                )
            } else {
                actionAdapter.clear(ACTION_RECORD.toInt())
            }
            if (subscribeFormEnabled && channelMedia != null && channelMedia!!.hasOpenAccess()) {
                actionAdapter.set(
                        ACTION_SUBSCRIBE.toInt(),
                        Action(ACTION_SUBSCRIBE, getText(activity, R.string.recording_always_save))
                )
            } else {
                actionAdapter.clear(ACTION_SUBSCRIBE.toInt())
            }
        }

        // The recording loads after the channel, so setupRecording can check the channel's open
        // access.
        if (programMedia != null && programMedia!!.hasRecordingLink()) {
            val recording = Bundle()
            recording.putString(KEY_RECORDING, programMedia!!.recordingLink!!.href)
            LoaderManager.getInstance(this).restartLoader(TASK_RECORDING, recording, this)
        }
    }

    /**
     * Play is offered only when the recording is playable; the remaining blocks only fill in
     * actions the program did not already provide.
     */
    open fun setupRecording() {
        if (recordingMedia != null && recordingMedia!!.hasPlayable()) {
            actionAdapter.set(
                    ACTION_PLAY_RECORDING.toInt(),
                    Action(ACTION_PLAY_RECORDING, getText(activity, R.string.movie_play), null)
            )
        } else {
            actionAdapter.clear(ACTION_PLAY_RECORDING.toInt())
        }
        // We add favorite view only in case there isn't a IntentForm available for this content.
        if (programMedia != null && recordForm != null) {
            // The record action set up for the program's own form is kept as it is.
        } else if (recordingMedia?.favoriteForm != null && (!allowRecordingOfOpenChannelsOnly || channelMedia?.hasOpenAccess() == true)) {
            // With no program record form, the recording's favorite form becomes the record form.
            // Under the flag this happens only for an open-access channel.
            recordForm = recordingMedia!!.favoriteForm
            actionAdapter.set(
                    ACTION_RECORD.toInt(),
                    Action(ACTION_RECORD, getText(activity, R.string.recording_schedule))
            )
        } else {
            actionAdapter.clear(ACTION_RECORD.toInt())
        }
        // The program's favorites take priority; the recording's list is used only when there is
        // no program or the program's list is empty.
        if (programMedia == null || favoriteSubscriptions.isEmpty()) {
            val recordingFavoriteSubscriptions = recordingMedia?.favoriteSubscriptions
            if (recordingFavoriteSubscriptions != null && recordingFavoriteSubscriptions.isNotEmpty()) {
                favoriteSubscriptions = recordingFavoriteSubscriptions
                actionAdapter.set(
                        ACTION_REMOVE.toInt(),
                        Action(ACTION_REMOVE, getText(activity, R.string.general_remove))
                )
            } else {
                actionAdapter.clear(ACTION_REMOVE.toInt())
            }
        }
        // The recording's subscribe form is used only when the program has none, under the same
        // open-access rule as recording.
        if (programMedia == null || subscribeForm == null) {
            val recordingSubscribeForm = recordingMedia?.subscribeForm
            if (recordingSubscribeForm != null && (!allowRecordingOfOpenChannelsOnly || channelMedia?.hasOpenAccess() == true)) {
                subscribeForm = recordingSubscribeForm
                actionAdapter.set(
                        ACTION_SUBSCRIBE.toInt(),
                        Action(ACTION_SUBSCRIBE, getText(activity, R.string.recording_always_save))
                )
            } else {
                actionAdapter.clear(ACTION_SUBSCRIBE.toInt())
            }
        }
        // Continuous subscriptions follow the same priority: the program's list first, the
        // recording's list otherwise.
        if (programMedia == null || continuousSubscriptions.isEmpty()) {
            val recordingContinuousSubscriptions = recordingMedia?.continuousSubscriptions
            if (recordingContinuousSubscriptions != null && recordingContinuousSubscriptions.isNotEmpty()) {
                continuousSubscriptions = recordingContinuousSubscriptions
                actionAdapter.set(
                        ACTION_UNSUBSCRIBE.toInt(),
                        Action(
                                ACTION_UNSUBSCRIBE,
                                getText(activity, R.string.recordings_do_not_always_save)
                        )
                )
            } else {
                actionAdapter.clear(ACTION_UNSUBSCRIBE.toInt())
            }
        }

    }

    /**
     * Both repository events trigger the same full reload supplied by the subclass.
     */
    override fun onProgramsUpdated() {
        reloadData()
    }

    override fun onProgramsDeleted() {
        reloadData()
    }

    abstract fun reloadData()

    /**
     * An inner class, so it reads the outer fragment's current media, forms and lists at click
     * time. The fragment parameter serves only as the LoaderManager owner for the session load.
     */
    inner class ActionClickListener constructor(private val fragment: Fragment) :
        OnActionClickedListener {
        override fun onActionClicked(action: Action) {
            val id = action.id

            when (id) {
                ACTION_PLAY_CHANNEL -> {
                    if (channelMedia != null) {
                        // Live playback needs only the channel id; the flags clear any existing
                        // playback activity above it.
                        val intent = Intent(activity, PlaybackActivity::class.java)
                        intent.putExtra("video_mode", LanroviaPlaybackController.VideoMode.CHANNEL)
                        intent.putExtra("stream_id", channelMedia!!.channelId)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                    }
                }
                // Play starts the TASK_SESSION loader; the empty bundle satisfies the non-null
                // check in onCreateLoader, and the session reply launches playback.
                ACTION_PLAY_RECORDING -> if (recordingMedia != null && recordingMedia!!.hasPlayable()) {
                    val session = Bundle()
                    LoaderManager.getInstance(fragment).restartLoader(TASK_SESSION, session, this@AbstractProgramDetailsFragment)
                }
                ACTION_RECORD -> {
                    // Record labels come from the saved record form's options, so the picked index
                    // maps straight back to setSelectedOption.
                    showOptionsFragment(
                            this@AbstractProgramDetailsFragment, REQUEST_RECORD,
                            getText(activity, R.string.recording_schedule),
                            getText(activity, R.string.general_record_sub),
                            recordForm!!.options.map { pluckFromLabel(it) }
                    )
                }
                // Labels come from favoriteSubscriptions in order; onActivityResult indexes the
                // same list.
                ACTION_REMOVE -> {
                    showOptionsFragment(this@AbstractProgramDetailsFragment, REQUEST_REMOVE,
                            getText(activity, R.string.general_remove),
                            getText(activity, R.string.general_record_remove_sub),
                            favoriteSubscriptions.map { pluckSubscriptionLabel(it) }
                    )
                }
                // A null subscribe form yields an empty label list, which goes to the picker
                // branch of showOptionsFragment.
                ACTION_SUBSCRIBE -> {
                    showOptionsFragment(this@AbstractProgramDetailsFragment, REQUEST_SUBSCRIBE,
                            getText(activity, R.string.recording_always_save),
                            getText(activity, R.string.general_record_subscribe_sub),
                            subscribeForm?.options?.map { pluckFromLabel(it) } ?: listOf()
                    )
                }
                ACTION_UNSUBSCRIBE -> {
                    // Labels come from continuousSubscriptions in order, matching the index lookup
                    // in onActivityResult.
                    showOptionsFragment(this@AbstractProgramDetailsFragment, REQUEST_UNSUBSCRIBE,
                            getText(activity, R.string.recordings_do_not_always_save),
                            getText(activity, R.string.general_record_subscribe_remove_sub),
                            continuousSubscriptions.map { pluckSubscriptionLabel(it) }
                    )
                }
            }
        }
    }

}
