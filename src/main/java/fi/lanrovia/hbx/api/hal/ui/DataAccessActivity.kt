package fi.lanrovia.hbx.api.hal.ui

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import androidx.activity.result.contract.ActivityResultContracts
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.BaseAppCompatActivity
import fi.lanrovia.hbx.api.client.ui.NavigationDrawerFragment
import fi.lanrovia.hbx.api.client.ui.OnScrollDelegate
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.SearchUtil
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegateBase
import fi.lanrovia.hbx.api.provider.HbxComponent
import fi.lanrovia.hbx.api.provider.HbxMenuItem
import java.net.HttpURLConnection
import java.util.concurrent.CopyOnWriteArrayList
import org.koin.android.ext.android.inject

/**
 * Base of the phone and tablet screens: login gating, the async HAL tasks, the navigation drawer
 * and the screen settings from the menu item that opened the screen. The TV counterpart is
 * TVDataAccessActivity.
 */
abstract class DataAccessActivity : BaseAppCompatActivity(),
    AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks,
    NavigationDrawerFragment.NavigationDrawerCallbacks {

    val appViewModel: AppViewModel by inject()
    val channelMediaRepository: ChannelMediaRepository by inject()
    val playbackStarter: PlaybackStarterDelegateBase by inject()
    val searchFunctions: SearchUtil by inject()

    val context: Context
        get() = this

    open val mMode: ChannelMode = ChannelMode.EPG

    var showWaitSpinner: Boolean = false
    var mCastContext: CastContext? = null
    var mSessionManagerListener: SessionManagerListener<CastSession>? = null

    /**
     * From the menu item that opened this screen: its name, identifier and widgets.
     */
    var mTitle: CharSequence? = null
    var identifier: String? = null
    var mComponents: ArrayList<HbxComponent>? = null

    private var scrollActivityDelegate: OnScrollDelegate? = null
    private var navigationDrawerFragment: NavigationDrawerFragment? = null
    private var loginPending = false
    private val asyncTasks = CopyOnWriteArrayList<AsyncHALContentTaskBase<*>>()
    private val imageFetchers = ArrayList<ImageFetcher>()
    private val analyticsDelegate = lazy { FCMAnalyticsSenderDelegate(this) }

    /**
     * A screen left without a login closes.
     */
    val loginActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        loginPending = false
        if (!appViewModel.isLoggedIn) {
            finish()
        } else if (!reloadsOnStart) {
            initData()
        }
    }

    abstract fun initData()

    /** True where onStart already runs initData once logged in, so the login result does not run it again. */
    open val reloadsOnStart: Boolean get() = false

    override val callbackContext: Context
        get() = this

    /**
     * Shows the drawer toggle only at the root of the screen; without a drawer Up goes back.
     */
    var drawerIndicatorEnabled: Boolean
        get() = navigationDrawerFragment?.getDrawerIndicatorEnabled() ?: false
        set(enabled) {
            navigationDrawerFragment?.setDrawerIndicatorEnabled(enabled)
        }

    fun getScrollActivityDelegate(): OnScrollDelegate? = scrollActivityDelegate

    fun setScrollActivityDelegate(delegate: OnScrollDelegate?) {
        scrollActivityDelegate = delegate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (resources.getBoolean(R.bool.enable_cast)) {
            mCastContext = try {
                CastContext.getSharedInstance(this)
            } catch (e: Exception) {
                Log.w(TAG, "Cast context not available", e)
                null
            }
        }
        handleIntent(intent)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        navigationDrawerFragment =
            supportFragmentManager.findFragmentById(R.id.navigation_drawer) as? NavigationDrawerFragment
        navigationDrawerFragment?.setUp(R.id.navigation_drawer, findViewById<DrawerLayout>(R.id.drawer_layout), null)

        if (!appViewModel.isLoggedIn) {
            doLogin()
        } else {
            initData()
        }
    }

    override fun onResume() {
        super.onResume()
        mSessionManagerListener?.let {
            mCastContext?.sessionManager?.addSessionManagerListener(it, CastSession::class.java)
        }
    }

    override fun onPause() {
        mSessionManagerListener?.let {
            mCastContext?.sessionManager?.removeSessionManagerListener(it, CastSession::class.java)
        }
        super.onPause()
    }

    override fun onDestroy() {
        for (task in asyncTasks) {
            task.cancel(true)
        }
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        restoreActionBar()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Reads the screen settings that startActivityFromMenuItem put in the intent.
     */
    open fun handleIntent(intent: Intent) {
        val settings = intent.getBundleExtra(HbxMenuItem.ARG_SETTINGS_BUNDLE_KEY)
        settings?.getString(HbxMenuItem.ARG_ACTIVITY_NAME)?.let { title = it }
        identifier = settings?.getString(HbxMenuItem.ARG_ACTIVITY_IDENTIFIER)
        mComponents = settings?.getParcelableArrayList(HbxMenuItem.ARG_ACTIVITY_COMPONENTS)
        mTitle = title
    }

    open fun doLogin() {
        // One login screen at a time; the flag is cleared when its result arrives.
        if (!loginPending) {
            loginPending = true
            loginActivityLauncher.launch(Intent(this, LoginActivity::class.java))
        }
    }

    open fun restoreActionBar() {
        supportActionBar?.title = mTitle
    }

    open fun onSectionAttached(aTitle: String?) {
        mTitle = aTitle
        restoreActionBar()
    }

    override fun onNavigationDrawerItemSelected(position: Int) {
        navigationDrawerFragment?.getMenuItemAt(position)?.let { startActivityFromMenuItem(it) }
    }

    fun startActivityFromMenuItem(menuItem: HbxMenuItem) {
        val activityName = menuItem.linkActivity
        if (activityName.isNullOrEmpty()) {
            Log.w(TAG, "No activity for menu item ${menuItem.type}")
            return
        }
        val intent = Intent().setClassName(this, activityName)
        intent.putExtra(HbxMenuItem.ARG_SETTINGS_BUNDLE_KEY, menuItem.settingsBundle)
        startActivity(intent)
    }

    /**
     * Back stack entries are named with the title shown before them.
     */
    fun setTitleFromBackStack() {
        val count = supportFragmentManager.backStackEntryCount
        if (count > 0) {
            supportActionBar?.title = supportFragmentManager.getBackStackEntryAt(count - 1).name
        }
    }

    fun setActionbarElevation(elevation: Float) {
        supportActionBar?.elevation = elevation
    }

    fun setCurrentScreenName(screenName: String) {
        analyticsDelegate.value.setCurrentScreen(screenName)
    }

    fun sendSearchEvent(searchTerm: String) {
        analyticsDelegate.value.sendSearchEvent(searchTerm)
    }

    fun sendViewItemEvent(media: Media?) {
        analyticsDelegate.value.sendViewItemEvent(media)
    }

    fun signOut() {
        appViewModel.isLoggedIn = false
        // drop auth cookies
        HalReader(this).removeContextToken()
        // drop old resource cache, to force re-initialization
        HttpClientHelper.deleteCache()
        EPGService.runCancelAllTasks(this)
        EPGService.runClearAllData(this)
        // The launcher starts again from a cleared task and asks for a login.
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(it)
        }
    }

    fun registerImageFetcher(imageFetcher: ImageFetcher) {
        imageFetchers.add(imageFetcher)
    }

    fun getLastErrorMessageForTask(taskId: Int): String? {
        val task = getTaskObjectForId(taskId)
        if (task == null) {
            Log.e(TAG, "Task with id '$taskId' was not found")
        }
        return task?.lastErrorMessage
    }

    /**
     * -1 when no task with this id is registered.
     */
    fun getLastResponseCodeForTask(taskId: Int): Int {
        val task = getTaskObjectForId(taskId)
        if (task == null) {
            Log.e(TAG, "Task with id '$taskId' was not found")
        }
        return task?.lastResponseCode ?: -1
    }

    fun getTaskObjectForId(taskId: Int): AsyncHALContentTaskBase<*>? = asyncTasks.firstOrNull { it.taskID == taskId }

    /**
     * A request that ends without a body with 200 or 401 means the session is gone: a 401 logs the
     * user out, and both bring up the login screen.
     */
    override fun onAsyncHALContentTaskDone(
        taskID: Int,
        result: ReadableRepresentationAdapter?,
        response: HalResponse<ReadableRepresentation>
    ): Boolean {
        val code = getLastResponseCodeForTask(taskID)
        if (response.body == null && (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_UNAUTHORIZED)) {
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                appViewModel.isLoggedIn = false
            }
            doLogin()
        }
        return true
    }

    override fun onAsyncHALContentTaskCanceled(taskID: Int) {}

    override fun onPreExecuteAsyncHALContentTask(taskID: Int) {}

    override fun registerOnFinishedListener(asyncTask: AsyncHALContentTaskBase<*>) {
        // Drops tasks with the same id and finished ones, so one task per id stays registered.
        for (task in asyncTasks) {
            if (task.taskID == asyncTask.taskID || task.status == AsyncTask.Status.FINISHED) {
                asyncTasks.remove(task)
            }
        }
        asyncTasks.add(asyncTask)
    }

    companion object {
        private const val TAG = "DataAccessActivity"
    }
}
