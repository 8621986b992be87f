/*
 * Runs VOD playback by mapping remote-control keys to seeking, play/pause and an on-screen options
 * row, with the work handed to child fragments taken from the layout. onCreate builds the options
 * adapter. onCreateView looks up the info bar, seek handler and options fragments and subscribes
 * to seek callbacks, and onViewCreated attaches the adapter. The options fragment's sticky state
 * is shared. hidePlaybackOptions clears it and releases the info bar, and is called from BACK,
 * from restart clicks and from successful subtitle or language dialog closes.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.SparseArrayObjectAdapter

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.LinkClickListener
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.client.tv.presenter.LinkPresenter
import fi.lanrovia.hbx.api.client.tv.view.playback.osd.PlaybackOptionsFragment
import fi.lanrovia.hbx.api.client.tv.view.playback.osd.SeekHandlerFragment
import fi.lanrovia.hbx.api.client.tv.view.playback.osd.VodInfoBarFragment
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

/**
 * Implementation for VOD playback. Delegates some playback functions to internal fragments.
 */
class VodPlaybackFragment : AbstractPlaybackFragment(),
    SeekHandlerFragment.Listener,
    LanroviaPlaybackController.LanguageDialogListener,
    LanroviaPlaybackController.SubtitleDialogListener {

    lateinit var infoBar: VodInfoBarFragment
    lateinit var seekHandler: SeekHandlerFragment
    lateinit var playbackOptions: PlaybackOptionsFragment
    lateinit var playbackOptionsView: View
    lateinit var actionAdapter: SparseArrayObjectAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val linkPresenter = LinkPresenter(R.dimen.tv_program_card_width, R.dimen.tv_program_card_height)
        linkPresenter.linkClickListener = PlaybackOptionsListener(this)
        actionAdapter = SparseArrayObjectAdapter(linkPresenter)
        // The sparse adapter orders items by key, so restart at key 0 comes before the subtitle
        // entry at key 1 and the language entry at key 2.
        actionAdapter.set(0, TVLink.builder()
            .title(StringService.getText(activity, R.string.general_restart))
            .subtitle(StringService.getText(activity, R.string.general_restart_sub))
            .image(R.drawable.tv_catchup)
            .type(TVLink.Type.PLAYBACK_RESTART).build())
        // Registering this fragment as close listener lets a successful language or subtitle
        // choice close the options row through onLanguageDialogClose and onSubtitleDialogClose.
        languageDelegate.setActionAdapter(actionAdapter, 2)
        languageDelegate.setOnCloseListener(this)
        subtitleDelegate.setActionAdapter(actionAdapter, 1)
        subtitleDelegate.setOnCloseListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_playback_vod, container, false).apply {
            // These casts and requireView throw if the layout lacks the child fragments or the
            // options view has not been created yet.
            infoBar = childFragmentManager.findFragmentById(R.id.vod_info_bar) as VodInfoBarFragment
            seekHandler = childFragmentManager.findFragmentById(R.id.seek_handler) as SeekHandlerFragment
            playbackOptions = childFragmentManager.findFragmentById(R.id.playback_options) as PlaybackOptionsFragment
            playbackOptionsView = playbackOptions.requireView()
            seekHandler.addListener(this@VodPlaybackFragment)
        }

    override fun onLanguageDialogClose(success: Boolean) {
        if (success) hidePlaybackOptions()
    }

    override fun onSubtitleDialogClose(success: Boolean) {
        if (success) hidePlaybackOptions()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached here rather than in onCreate because playbackOptions is only assigned in
        // onCreateView.
        playbackOptions.setAdapter(actionAdapter)
    }

    override fun onKey(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                // With options hidden, the info bar becomes sticky exactly when togglePlay returns
                // false. With options shown, the info bar keeps the sticky state the options set.
                if (!playbackOptions.isVisible) infoBar.sticky(!togglePlay()) else togglePlay()
                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Returning false while options are visible leaves D-pad navigation to the options
                // row instead of seeking.
                if (playbackOptions.isVisible) {
                    return false
                }
                seekHandler.seekForwardSecondary()
                return true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (playbackOptions.isVisible) {
                    return false
                }
                seekHandler.seekBackwardSecondary()
                return true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (playbackOptions.isVisible) {
                    return false
                }
                seekHandler.seekBackwardPrimary()
                return true
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (playbackOptions.isVisible) {
                    return false
                }
                seekHandler.seekForwardPrimary()
                return true
            }
            // Media seek keys act even while options are visible: fast forward and rewind use the
            // secondary step, skip keys the primary one.
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> seekHandler.seekForwardSecondary().let { return true }
            KeyEvent.KEYCODE_MEDIA_REWIND -> seekHandler.seekBackwardSecondary().let { return true }
            KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD -> seekHandler.seekForwardPrimary().let { return true }
            KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD -> seekHandler.seekBackwardPrimary().let { return true }
            // A failed play or pause returns false so the key stays unhandled. On success the info
            // bar is released on play and pinned on pause, unless options are showing.
            KeyEvent.KEYCODE_MEDIA_PLAY -> if (play()) { if (!playbackOptions.isVisible) infoBar.sticky(false); return true} else return false
            KeyEvent.KEYCODE_MEDIA_PAUSE -> if (pause()) { if (!playbackOptions.isVisible) infoBar.sticky(true); return true} else return false
            KeyEvent.KEYCODE_INFO, KeyEvent.KEYCODE_DPAD_CENTER -> {
                // Subtitle and audio entries are refreshed and the adapter reassigned before the
                // row is shown and focused. If options are already sticky, control falls through
                // to the final return false, so the press reaches the focused item.
                if (!playbackOptions.isSticky) {
                    subtitleDelegate.initSubtitleFeatureLayout()
                    languageDelegate.initAudioAssetFeatureLayout()
                    playbackOptions.setAdapter(actionAdapter)
                    playbackOptions.sticky(true)
                    infoBar.sticky(true)
                    playbackOptionsView.requestFocus()
                    return true
                }
            }
            KeyEvent.KEYCODE_BACK -> {
                // BACK first closes options, then releases a visible or sticky info bar. Only when
                // neither applies does it return false so the back press propagates.
                if (!hidePlaybackOptions()) {
                    if (infoBar.isVisible || infoBar.isSticky) {
                        infoBar.sticky(false)
                    } else {
                        return false
                    }
                }
                return true
            }
            else -> return super.onKey(keyCode, event)
        }
        // Reached only by INFO or DPAD_CENTER while options are already sticky.
        return false
    }

    override fun onResume() {
        super.onResume()
        infoBar.tickle()
    }

    //
    // Implement SeekHandlerFragment.Listener
    //
    override fun onSeek(offset: Int) {
        // The offset is relative to the current position: progress 120 with offset -30 seeks to
        // 90.
        seek(progress+offset)
    }

    /**
     * Returns true only when it actually closed the options, which lets BACK decide whether to go
     * on.
     */
    fun hidePlaybackOptions(): Boolean {
        if (playbackOptions.isSticky) {
            playbackOptions.sticky(false)
            infoBar.sticky(false)
            playbackOptionsView.clearFocus()
            return true
        }
        return false
    }

    /**
     * Restart seeks to 0 and closes options. Subtitle and audio open dialogs whose close callbacks
     * hide options on success. Other link types fall back to the base listener.
     */
    inner class PlaybackOptionsListener(fragment: Fragment) : LinkClickListener(fragment) {

        override fun onClick(item: TVLink, viewHolder: Presenter.ViewHolder) {
            when (item.type) {
                TVLink.Type.PLAYBACK_RESTART -> {
                    seek(0)
                    hidePlaybackOptions()
                }
                TVLink.Type.SELECT_SUBTITLES -> showSubtitleDialog()
                TVLink.Type.SELECT_AUDIO -> showLanguageDialog()
                else -> super.onClick(item, viewHolder)
            }
        }
    }

    companion object
}
