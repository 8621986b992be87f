/*
 * Shares background handling and a lazily resolved ChannelMediaRepository across the TV details
 * screens. onViewCreated attaches a BackgroundManager to the host window and records the display
 * size, but only while the activity is still alive. updateBackground then passes an image URI and
 * that size to AndroidTvUtil, and onDestroy releases the manager. Whether the lateinit
 * backgroundManager is initialized is what shows that setup ran, so the other methods are safe to
 * call even when it was skipped.
 */
package fi.lanrovia.hbx.api.client.tv.view.details

import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.DetailsSupportFragment
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.AndroidTvUtil
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import org.koin.android.ext.android.getKoinScope

/**
 * Base class for showing media details.
 */
abstract class AbstractDetailsFragment : DetailsSupportFragment() {
    private lateinit var backgroundManager: BackgroundManager
    private var displayMetrics: DisplayMetrics? = null
    /**
     * Resolved from the Koin scope on first access, not when the fragment is constructed.
     */
    internal val channelMediaRepository: ChannelMediaRepository by lazy { getKoinScope().get() }

    override fun onDestroy() {
        // Setup is skipped for a finishing or destroyed activity, and reading an uninitialized
        // lateinit would throw, so release only what was attached.
        if (::backgroundManager.isInitialized) {
            backgroundManager.release()
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        // Attaching a BackgroundManager to a window that is going away is avoided, which leaves
        // backgroundManager uninitialized.
        if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
            // Prepare the manager that maintains the same background image between activities.
            backgroundManager = BackgroundManager.getInstance(activity)
            backgroundManager.setThemeDrawableResourceId(R.drawable.tv_default_background)
            backgroundManager.attach(activity.window)
            // Filled only together with backgroundManager, which is why updateBackground can
            // assume it is non-null once the manager check passes.
            displayMetrics = DisplayMetrics().also { activity.windowManager.defaultDisplay.getMetrics(it) }
        }
    }

    fun updateBackground(uri: Uri?) {
        // Does nothing before onViewCreated has run, or when it skipped setup.
        if (!::backgroundManager.isInitialized) return
        AndroidTvUtil.setBackground(requireContext(), backgroundManager, uri, displayMetrics!!.widthPixels, displayMetrics!!.heightPixels)
    }
}
