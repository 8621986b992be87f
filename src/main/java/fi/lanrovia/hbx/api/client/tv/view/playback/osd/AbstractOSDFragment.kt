/*
 * Shows and hides this fragment through its parent fragment manager, and hides it again after a
 * delay unless it is in sticky mode. tickle() shows it and posts a delayed message that
 * TimeoutHandler passes to onTimeout. The fragment in TimeoutHandler is held only weakly, so a
 * message that arrives late finds nothing to call. onCreate creates the handler, so cancelTimeout,
 * sticky and tickle must not be called before it. onResume resets sticky mode to off, which hides
 * the fragment, and onStop drops any pending timeout.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback.osd

import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject

// this is an abstract base class for OSD dialogs. It is time-limited and non-modal.
abstract class AbstractOSDFragment : Fragment() {

    /**
     * If the fragment has been collected before the message arrives, get() returns null and the
     * timeout is silently dropped.
     */
    class TimeoutHandler(fragment: AbstractOSDFragment) : Handler() {
        val fragmentRef = WeakReference(fragment)
        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get()
            when (msg.what) {
                MSG_TIMEOUT -> {
                    fragment?.onTimeout()
                }
            }
        }
    }

    companion object {
        const val MSG_TIMEOUT = 1
    }

    val channelMediaRepository: ChannelMediaRepository by inject()
    private lateinit var handler: TimeoutHandler
    private var stickyState = false

    protected fun cancelTimeout() {
        if (handler.hasMessages(MSG_TIMEOUT)) {
            handler.removeMessages(MSG_TIMEOUT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = TimeoutHandler(this)
    }

    override fun onResume() {
        super.onResume()
        sticky(false)
    }

    override fun onStop() {
        cancelTimeout()
        super.onStop()
    }

    /**
     * A subclass can override this to change the hiding. A sticky fragment ignores the timeout,
     * even one that tickle posted while it was sticky.
     */
    protected open fun onTimeout() {
        if (!stickyState) {
            setVisible(false)
        }
    }

    // whether the fragment stays visible without timing out
    val isSticky: Boolean
        get() = stickyState

    /**
     * The default is 5000 ms. If a subclass returns 0 or less, tickle shows the fragment but never
     * schedules a hide.
     */
    protected open val timeout: Long
        get() = 5000L

    /**
     * Commits a transaction only when the state actually changes; for example, setVisible(true) on
     * a fragment already shown returns early. Nothing happens while the fragment is not added.
     */
    protected fun setVisible(onOff: Boolean) {
        val fragmentManager = parentFragmentManager
        if (isAdded) {
            var ft: FragmentTransaction
            if (onOff && isHidden) {
                ft = fragmentManager.beginTransaction().show(this)
            } else if (!onOff && !isHidden) {
                ft = fragmentManager.beginTransaction().hide(this)
            } else {
                return
            }
            ft.commit()
        }
    }

    /**
     * Turning sticky on removes a pending timeout and shows the fragment. Turning it off hides the
     * fragment at once instead of waiting for a timeout.
     */
    fun sticky(onOff: Boolean) {
        stickyState = onOff
        if (stickyState) {
            if (handler.hasMessages(MSG_TIMEOUT)) {
                handler.removeMessages(MSG_TIMEOUT)
            }
        }
        setVisible(stickyState)
    }

    fun tickle() {
        // Cancelling first means the hasMessages check below is false, so each call starts a fresh
        // full timeout. Calling this repeatedly keeps pushing the hide back.
        cancelTimeout()
        setVisible(true)
        val to = timeout
        if (!handler.hasMessages(MSG_TIMEOUT) && to > 0) {
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, to)
        }
    }

    fun toggleSticky() {
        sticky(!stickyState)
    }
}
