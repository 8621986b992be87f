/*
 * Plays live TV channels and layers child overlay fragments over the player: an info bar, a
 * channel switcher, a playback options row and a channel number input. The first channel comes
 * from the launching intent's "stream_id" or, failing that, the first channel playable on the
 * device. Key presses, selector picks, typed channel numbers and repository changes all go through
 * switchChannel. switchChannel updates currentChannel and the info bar at once but defers playback
 * through a Handler message, so rapid zapping only plays the last channel reached. Views and child
 * fragments are bound in onCreateView before onViewCreated registers listeners on them, and the
 * registrations are undone in onDestroyView and onPause.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Preconditions
import androidx.fragment.app.Fragment
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.SparseArrayObjectAdapter
import com.google.common.base.Optional
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.LinkClickListener
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.client.tv.model.TVLink.Type
import fi.lanrovia.hbx.api.client.tv.presenter.LinkPresenter
import fi.lanrovia.hbx.api.client.tv.view.epg.EpgActivity
import fi.lanrovia.hbx.api.client.tv.view.playback.osd.ChannelInfoBarFragment
import fi.lanrovia.hbx.api.client.tv.view.playback.osd.ChannelNumberInputFragment
import fi.lanrovia.hbx.api.client.tv.view.playback.osd.ChannelSwitcherFragment
import fi.lanrovia.hbx.api.client.tv.view.playback.osd.PlaybackOptionsFragment
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import java.lang.ref.WeakReference

/**
 * Acts as its own listener for channel set changes, selector picks and number entry, as the
 * controller's channel access delegate, and as the close listener for the subtitle and audio
 * dialogs.
 */
class ChannelPlaybackFragment : AbstractPlaybackFragment(),
    ChannelMediaRepository.ChannelSetChangedListener, ChannelSelector.Listener, ChannelNumberInputFragment.Listener,
    LanroviaPlaybackController.ChannelAccessDelegate, LanroviaPlaybackController.SubtitleDialogListener,
    LanroviaPlaybackController.LanguageDialogListener {

    /**
     * Created in onCreate and holds at most one pending MSG_SWITCH_CHANNEL; onPause also uses it
     * as a lock.
     */
    private lateinit var handler: ChannelPlaybackHandler

    private lateinit var shutterView: View
    private lateinit var messageView: TextView

    private lateinit var infoBar: ChannelInfoBarFragment
    private lateinit var channelSwitcher: ChannelSwitcherFragment

    private lateinit var actionAdapter: SparseArrayObjectAdapter
    private lateinit var playbackOptions: PlaybackOptionsFragment

    private lateinit var channelNumberInput: ChannelNumberInputFragment

    private lateinit var channelSwitcherView: View
    private lateinit var playbackOptionsView: View

    private lateinit var channelSelector: ChannelSelector

    /**
     * The channel the info bar shows and the one the handler plays when its message arrives. It
     * changes before playback does, so it can run ahead of the picture by up to the switch delay,
     * and it is null when nothing is playable.
     */
    var currentChannel: ChannelMedia? = null
        private set

    /**
     * Each read builds a new listener instance; it is read only once, in onViewCreated.
     */
    private val playbackOptionsListener: PlaybackOptionsListener
        get() = PlaybackOptionsListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = activity?.intent
        val args = intent?.extras
        // With any extras present, the "stream_id" lookup decides alone: a miss leaves
        // currentChannel null even when other channels exist. The fallback uses the unfiltered
        // playable list, while zapping uses the filtered one.
        val selectedChannel: Optional<ChannelMedia> = if (args != null) {
            // Start the playback of the provided channel.
            Optional.fromNullable(channelMediaRepository.getChannelById(args.getString("stream_id")))
        } else if (channelMediaRepository.channelMediaListPlayableOnDevice.isNotEmpty()) {
            // No channel was specified, so start the playback of the first available channel.
            Optional.fromNullable(channelMediaRepository.channelMediaListPlayableOnDevice.first())
        } else {
            Optional.absent()
        }
        currentChannel = selectedChannel.orNull()

        handler = ChannelPlaybackHandler(this)

        // Registers shouldOpenChannel as the access check for channels the controller opens.
        setChannelAccessDelegate(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_playback_channel, container, false)

        // Throws if the layout lacks the shutter view rather than failing later on first use.
        shutterView = checkNotNull(view.findViewById<View>(R.id.channel_shutter))
        messageView = view.findViewById<View>(R.id.channel_message) as TextView

        // These casts fail if the layout does not declare the child fragments with these ids and
        // types.
        infoBar = childFragmentManager.findFragmentById(R.id.channel_info_bar) as ChannelInfoBarFragment
        channelSwitcher = childFragmentManager.findFragmentById(R.id.channel_switcher) as ChannelSwitcherFragment
        playbackOptions = childFragmentManager.findFragmentById(R.id.playback_options) as PlaybackOptionsFragment

        channelNumberInput = childFragmentManager.findFragmentById(R.id.channel_number_input) as ChannelNumberInputFragment

        // requireView throws if a child fragment has no view yet, so this relies on the
        // layout-declared child fragments having created their views by this point.
        channelSwitcherView = channelSwitcher.requireView()
        playbackOptionsView = playbackOptions.requireView()

        channelSelector = channelSwitcher.channelSelector

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Removed again in onDestroyView, matching the view lifetime rather than the fragment
        // lifetime.
        channelSelector.addChannelSelectionListener(this)

        currentChannel?.let { infoBar.setChannel(it) }

        channelNumberInput.addListener(this)

        val presenter = LinkPresenter(R.dimen.tv_program_card_width, R.dimen.tv_program_card_height)
        presenter.linkClickListener = playbackOptionsListener
        // Slot layout of the options row: 0 is channels, 1 is the EPG, 2 is subtitles (subtitle
        // delegate) and 3 is audio (language delegate).
        actionAdapter = SparseArrayObjectAdapter(presenter)

        // Add "Channels" and "EPG" as general options.
        val builder = TVLink.builder()
            .type(if (resources.getBoolean(R.bool.uses_channel_category_filters)) Type.CHANNEL_CATEGORIES else Type.CHANNEL_GRID)
        // The resource flag only picks the link type; PlaybackOptionsListener handles
        // CHANNEL_CATEGORIES and CHANNEL_GRID the same way.
        actionAdapter.set(0, builder
            .title(StringService.getText(activity, R.string.menu_channels))
            .subtitle(StringService.getText(activity, R.string.menu_sub_channels))
            .image(R.drawable.tv_channels)
            .build()
        )
        actionAdapter.set(1, TVLink.builder().type(Type.EPG_CURRENT_NEXT)
            .title(StringService.getText(activity, R.string.general_programs)).subtitle(StringService.getText(activity, R.string.menu_sub_program)).image(R.drawable.tv_epg).build())

        // Set up language delegate
        languageDelegate.run {
            // The language delegate owns slot 3 and reports dialog closes to
            // onLanguageDialogClose.
            setActionAdapter(this@ChannelPlaybackFragment.actionAdapter, 3)
            setOnCloseListener(this@ChannelPlaybackFragment)
        }

        // Set up subtitle delegate
        subtitleDelegate.run {
            setActionAdapter(this@ChannelPlaybackFragment.actionAdapter, 2)
            setOnCloseListener(this@ChannelPlaybackFragment)
        }

        playbackOptions.setAdapter(actionAdapter)
    }

    override fun onResume() {
        super.onResume()
        infoBar.tickle()
        // Paired with the unregister in onPause, so channel set changes arrive only while resumed.
        channelMediaRepository.registerChannelSetChangedListener(this)
    }

    override fun onPause() {
        // Drops any pending switch so that a delayed message cannot start playback after the
        // pause. The lock is the same object the handler runs on.
        synchronized(handler) {
            handler.removeMessages(MSG_SWITCH_CHANNEL)
            channelMediaRepository.unregisterChannelSetChangedListener(this)
            super.onPause()
        }
    }

    override fun onDestroyView() {
        channelSelector.removeChannelSelectionListener(this)
        channelNumberInput.removeListener(this)
        super.onDestroyView()
    }

    /**
     * A selector pick switches with no delay and then releases the channel switcher.
     */
    override fun onChannelSelected(channel: ChannelMedia) {
        switchChannel(channel, 0)
        channelSwitcher.sticky(false)
    }

    /**
     * Each helper's result is returned directly, so a false from a helper leaves the key
     * unconsumed instead of passing it to super. Only unmatched keys reach super.onKey.
     */
    override fun onKey(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_SOFT_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP ->
                // Next channel in list
                return nextChannel()
            KeyEvent.KEYCODE_UNKNOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN ->
                // Previous channel in list
                return previousChannel()
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_INFO ->
                // Toggle info bar visibility
                return toggleInfoBar()
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER ->
                // Show playback options
                return openPlaybackOptions()
            KeyEvent.KEYCODE_BACK ->
                // Close whichever overlay is showing
                return toggleChannelSwitcher()
            KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9 -> {
                // Forward the digit to the channel number input
                channelNumberInput.onNumberInput(event.number.toString())
                return true
            }
        }
        return super.onKey(keyCode, event)
    }

    override fun onChannelsUpdated() {
        val availableChannels = channelMediaRepository.filteredChannelMediaListPlayableOnDevice
        // If currentChannel is null, contains is false and a non-empty list switches to its first
        // entry. An empty list switches to null, and the handler then only logs a warning.
        if (!availableChannels.contains(currentChannel)) {
            switchChannel(if (availableChannels.isEmpty()) null else availableChannels[0], 0)
        }
    }

    /**
     * Refuses while the switcher or the options are showing, so the D-pad keys stay with those
     * overlays.
     */
    private fun previousChannel(): Boolean {
        // Previous channel in list
        if (!channelSwitcher.isHidden) {
            return false
        }
        if (!playbackOptions.isHidden) {
            return false
        }
        val availableChannels: List<ChannelMedia> =
            channelMediaRepository.filteredChannelMediaListPlayableOnDevice
        if (availableChannels.isEmpty()) {
            switchChannel(null, 0)
            return true
        }
        var targetIndex: Int
        val currentChannel: ChannelMedia? = currentChannel
        if (currentChannel != null && availableChannels.contains(currentChannel)) {
            // Select previous available channel from the list
            targetIndex = availableChannels.indexOf(currentChannel)
            // Kotlin's % keeps the sign of the dividend, hence the correction. With 5 channels at
            // index 0: (0-1)%5 = -1, then +5 gives 4, the last channel.
            targetIndex = (targetIndex - 1) % availableChannels.size
            if (targetIndex < 0) {
                targetIndex += availableChannels.size
            }
            val target = availableChannels[targetIndex]
            // With a single channel the index wraps back to itself: (0-1)%1 = 0. The key is
            // consumed without a switch.
            if (currentChannel == target) {
                return true
            }
        } else {
            // A current channel missing from the filtered list restarts zapping at the first
            // entry.
            targetIndex = 0
        }
        // The 500 ms delay lets repeated presses replace each other's pending switch, so only the
        // channel reached last is played.
        switchChannel(availableChannels[targetIndex], 500)
        return true
    }

    private fun nextChannel(): Boolean {
        // Next channel in list
        if (!channelSwitcher.isHidden) {
            return false
        }
        if (!playbackOptions.isHidden) {
            return false
        }
        val availableChannels: List<ChannelMedia> =
            channelMediaRepository.filteredChannelMediaListPlayableOnDevice
        if (availableChannels.isEmpty()) {
            switchChannel(null, 0)
            return true
        }
        var targetIndex: Int
        val currentChannel: ChannelMedia? = currentChannel
        if (currentChannel != null && availableChannels.contains(currentChannel)) {
            // Select next available channel from the list
            targetIndex = availableChannels.indexOf(currentChannel)
            // Wraps forward. With 5 channels at index 4: (4+1)%5 = 0.
            targetIndex = (targetIndex + 1) % availableChannels.size
            val target = availableChannels[targetIndex]
            if (currentChannel == target) {
                return true
            }
        } else {
            targetIndex = 0
        }
        switchChannel(availableChannels[targetIndex], 500)
        return true
    }

    private fun toggleInfoBar(): Boolean {
        if (!channelSwitcher.isHidden) {
            return false
        }
        if (!playbackOptions.isHidden) {
            return false
        }
        infoBar.toggleSticky()
        return true
    }

    private fun openPlaybackOptions(): Boolean {
        // The subtitle and audio entries in slots 2 and 3 are rebuilt on every open, before the
        // adapter is set again. An already open row returns false.
        if (!playbackOptions.isSticky) {
            subtitleDelegate.initSubtitleFeatureLayout()
            languageDelegate.initAudioAssetFeatureLayout()
            playbackOptions.setAdapter(actionAdapter)
            playbackOptions.sticky(true)
            infoBar.sticky(true)
            playbackOptionsView.requestFocus()
            return true
        }
        return false
    }

    private fun hidePlaybackOptions(): Boolean {
        // Returns whether the options were actually closed, which toggleChannelSwitcher uses to
        // decide whether to fall through to the info bar.
        if (!playbackOptions.isSticky) {
            return false
        }
        playbackOptions.sticky(false)
        infoBar.sticky(false)
        playbackOptionsView.clearFocus()
        return true
    }

    // Closes the channel switcher, the playback options or the info bar, whichever is showing.
    private fun toggleChannelSwitcher(): Boolean {
        // Closes only the topmost layer, in this order: the channel switcher, then the playback
        // options, then the info bar. It returns false only when none of them is showing.
        val sticky = channelSwitcher.isSticky
        if (sticky) {
            // Close channel switcher
            channelSwitcher.sticky(false)
            channelSwitcherView.clearFocus()
        }

        if (!sticky) {
            if (!hidePlaybackOptions()) {
                // The info bar counts as showing if it is visible or pinned sticky.
                if (!infoBar.isHidden || infoBar.isSticky) {
                    infoBar.sticky(false)
                } else {
                    return false
                }
            }
        }
        return true
    }

    private fun switchChannel(channel: ChannelMedia?, delay: Long) {
        // A negative delay throws IllegalArgumentException.
        Preconditions.checkArgument(delay >= 0)

        // Ignore switching to the same channel
        if (currentChannel != channel) {
            // Delay channel switch...
            currentChannel = channel
            infoBar.setChannel(channel)
            if (handler.hasMessages(MSG_SWITCH_CHANNEL)) {
                handler.removeMessages(MSG_SWITCH_CHANNEL)
            }
            // Any earlier pending switch is replaced, and the message carries no channel: the
            // handler reads currentChannel when it fires.
            handler.sendEmptyMessageDelayed(MSG_SWITCH_CHANNEL, delay)
        }
        infoBar.tickle()
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the one
     * running onCreate. The weak reference keeps a queued message from holding the fragment.
     */
    private class ChannelPlaybackHandler(fragment: ChannelPlaybackFragment) :
        Handler() {
        private val fragment: WeakReference<ChannelPlaybackFragment>

        init {
            this.fragment = WeakReference(fragment)
        }

        override fun handleMessage(msg: Message) {
            val f = fragment.get()
            // Messages arriving after the fragment is collected, or while it is not resumed, are
            // dropped rather than queued.
            if (f == null || msg.what != MSG_SWITCH_CHANNEL || !f.isResumed) {
                return
            }
            // Reads the channel at delivery time, so after several switches within the delay only
            // the last one is played.
            val currentChannel = f.currentChannel
            if (currentChannel != null) {
                f.playChannel(currentChannel)
            } else {
                Log.w(TAG, "No current channel was set")
            }
        }
    }

    private inner class PlaybackOptionsListener(fragment: Fragment) : LinkClickListener(fragment) {
        override fun onClick(item: TVLink, viewHolder: Presenter.ViewHolder) {
            when (item.type) {
                // Closes the options first, then opens the switcher focused on the current
                // channel, un-pinning a visible info bar so the two overlays don't stack.
                Type.CHANNEL_CATEGORIES, Type.CHANNEL_GRID -> {
                    hidePlaybackOptions()
                    if (!channelSwitcher.isSticky) {
                        if (!infoBar.isHidden) {
                            infoBar.sticky(false)
                        }
                        currentChannel?.let { channelSwitcher.channelSelector.setFocusedChannel(it) }
                        channelSwitcher.sticky(true)
                        channelSwitcherView.requestFocus()
                    }
                }
                Type.EPG_CURRENT_NEXT -> {
                    val intent = Intent(fragment.activity, EpgActivity::class.java)
                    // The EPG gets the current channel's resourceHref under "selected_channel" and
                    // opens in CURRENT_NEXT mode with a scene transition.
                    currentChannel?.let { intent.putExtra("selected_channel", it.resourceHref) }
                    val options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(requireActivity()).toBundle()
                    intent.putExtra("mode", EpgActivity.Mode.CURRENT_NEXT)
                    requireActivity().startActivity(intent, options)
                }
                // These two item types exist only in slots 2 and 3, filled by the delegates.
                Type.SELECT_SUBTITLES -> showSubtitleDialog()
                Type.SELECT_AUDIO -> showLanguageDialog()
                else -> super.onClick(item, viewHolder)
            }
        }
    }

    /**
     * Matches against the unfiltered playable list by exact string, so "07" does not match a
     * channel numbered "7". The first match wins, and null or no match does nothing.
     */
    override fun onChannelSelected(channelNumber: String?) {
        if (channelNumber != null) {
            val available = channelMediaRepository.channelMediaListPlayableOnDevice
            for (s in available) {
                if (channelNumber == s.channelNumber) {
                    onChannelSelected(s)
                    break
                }
            }
        }
    }

    private fun setShutterVisible(shutterVisible: Boolean) {
        shutterView.visibility = if (shutterVisible) View.VISIBLE else View.GONE
    }

    private fun showMessage(message: String?) {
        // Passing null both hides the message view and clears its text.
        messageView.visibility = if (message != null) View.VISIBLE else View.GONE
        messageView.text = message
    }

    /**
     * The two blocking statuses show the shutter and an explanatory message and refuse playback.
     * Any other status clears both and allows it.
     */
    override fun shouldOpenChannel(channel: ChannelMedia): Boolean {
        when (channel.playbackAccessStatus) {
            ChannelMedia.PlaybackAccessStatus.NOT_PLAYABLE_ON_DEVICE -> {
                setShutterVisible(true)
                showMessage(
                    StringService.getText(activity,
                        R.string.error_channel_not_playable_on_device
                    ))
                return false
            }
            ChannelMedia.PlaybackAccessStatus.NOT_PURCHASED -> {
                setShutterVisible(true)
                showMessage(
                    StringService.getText(activity,
                        R.string.error_channel_not_purchased
                    ))
                return false
            }
            else -> {}
        }
        setShutterVisible(false)
        showMessage(null)
        return true
    }

    override fun onLanguageDialogClose(success: Boolean) {
        // Only a successful choice closes the options row; a cancelled dialog leaves it open.
        if (success) {
            hidePlaybackOptions()
        }
    }

    override fun onSubtitleDialogClose(success: Boolean) {
        if (success) {
            hidePlaybackOptions()
        }
    }

    companion object {
        const val TAG: String = "ChannelPlaybackFragment"

        /**
         * The only message the handler acts on; both onPause and switchChannel cancel it.
         */
        private const val MSG_SWITCH_CHANNEL = 1
    }
}
