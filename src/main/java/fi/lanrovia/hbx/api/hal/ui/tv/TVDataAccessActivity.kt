/*
 * Base TV activity that keeps the login state and tracks background HAL content tasks by id. The
 * login flag lives in a field and is mirrored to default SharedPreferences and the saved instance
 * state under "LOGGED_IN_VALUE". onCreate restores the flag, onPostCreate opens the login screen
 * when it is false, and onResume calls initData when the stored flag has turned true. Tasks
 * register through registerOnFinishedListener, and their completion callbacks dismiss the progress
 * dialog and may start login or sign-out. onCreate must run before any task callback, because the
 * dialog is dereferenced with !!.
 */
package fi.lanrovia.hbx.api.hal.ui.tv

import android.app.Activity
import android.app.ProgressDialog
import android.content.ComponentCallbacks2
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.widget.Adapter
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import com.bumptech.glide.Glide
import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.ui.PushIntentFragment
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncDeleteHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.LoginActivity
import fi.lanrovia.naszawizja.R
import java.net.HttpURLConnection
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Subclasses provide initData, which is called only when onResume sees the stored login flag
 * switch from false to true.
 */
abstract class TVDataAccessActivity : FragmentActivity(), AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks
{
    // Created in onCreate. onDestroy and the task callbacks use !!, so a callback before onCreate
    // would throw.
    private var progressDialog: ProgressDialog? = null
    var mPushIntentFragment: PushIntentFragment? = null

    var mDataSource: Adapter? = null
    var showWaitSpinner: Boolean = false
    private var loggedIn: Boolean = false
    // Set while LoginActivity is open so that doLogin does not start it twice. It is cleared in
    // onActivityResult and onCreate.
    private var loginPending: Boolean = false
    var mActivityRR: ReadableRepresentation? = null
    // Copy-on-write, so registerOnFinishedListener can remove entries while iterating. The
    // iterator walks a snapshot and does not throw ConcurrentModificationException.
    private var asyncTasks: CopyOnWriteArrayList<AsyncHALContentTaskBase<*>> = CopyOnWriteArrayList()

    private val imageFetchers: ArrayList<ImageFetcher> = ArrayList()
    abstract fun initData()

    // Only LOGIN_REQUEST_ID is handled. RESULT_OK sets the flag, RESULT_CANCELED clears it, and
    // any other code leaves it unchanged before it is stored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == LOGIN_REQUEST_ID) {
            loginPending = false
            when (resultCode) {
                Activity.RESULT_OK -> loggedIn = true
                Activity.RESULT_CANCELED -> {
                    loggedIn = false
                    finish()
                }
            }
            // Storing the flag lets onResume in this and other activities pick up the new state.
            val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
            editor.putBoolean("LOGGED_IN_VALUE", loggedIn)
            editor.apply()

            // Any outcome that leaves the flag false closes the activity, including an unknown
            // result code when the user was already logged out.
            if (!loggedIn) {
                finish()
            }
        }
    }

    // Clears the flag, token, HTTP cache, EPG tasks and EPG data, in that order, before returning
    // to the launcher entry.
    fun signOut() {
        loggedIn = false
        val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
        editor.putBoolean("LOGGED_IN_VALUE", loggedIn)
        editor.apply()
        // drop auth cookies
        HalReader(this).removeContextToken()

        // drop old resource cache fragment, to force re-initialization
        HttpClientHelper.deleteCache()
        // cancel all EPG change checker tasks
        EPGService.runCancelAllTasks(this)
        // clear EPG data
        EPGService.runClearAllData(this)
        // Finds this package's leanback launcher activities and starts the first one. CLEAR_TASK
        // with NEW_TASK discards the current back stack. If none is found, nothing is started and
        // the activity stays open.
        if (!resources.getBoolean(R.bool.leanback_is_deprecated)) {
            val loginIntent = Intent()
            loginIntent.action = Intent.ACTION_MAIN
            loginIntent.setPackage(baseContext.packageName)
            loginIntent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
            val resInf = packageManager.queryIntentActivities(loginIntent, 0)
            if (resInf.isNotEmpty()) {
                val ri = resInf[0]
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                val ai = ri.activityInfo
                val component = ComponentName(ai.packageName, ai.name)
                loginIntent.component = component
                startActivity(loginIntent)
            }
        }
    }

    // When leanback_is_deprecated is true, loginPending is still set but no login screen opens, so
    // later calls only log until onCreate resets it.
    fun doLogin() {
        if (!loginPending) {
            loginPending = true

            if (!resources.getBoolean(R.bool.leanback_is_deprecated)) {
                val loginIntent = Intent(this, LoginActivity::class.java)

                startActivityForResult(loginIntent, LOGIN_REQUEST_ID)
            }
        } else {
            Log.i(TAG, "Login screen already showing")
        }
    }

    override val callbackContext: Context
        get() = this

    // registerOnFinishedListener keeps at most one task per id, so this returns that task's
    // message. If the id is unknown, it logs and returns null.
    fun getLastErrorMessageForTask(taskIdCode: Int): String? {
        val taskId = taskIdCode

        val tasks = ArrayList<AsyncHALContentTaskBase<*>>()
        for (task in asyncTasks) {
            if (task.taskID == taskId) {
                tasks.add(task)
            }
        }

        for (task in tasks) {
            return task.lastErrorMessage
        }

        Log.e(TAG, "Task with id '$taskId' was not found")
        return null
    }

    // Returns -1 for an unknown id. onAsyncHALContentTaskDone compares the result only with 200
    // and 401, so an unknown id never triggers login.
    fun getLastResponseCodeForTask(taskIdCode: Int): Int {
        val taskId = taskIdCode

        val tasks = ArrayList<AsyncHALContentTaskBase<*>>()
        for (task in asyncTasks) {
            if (task.taskID == taskId) {
                tasks.add(task)
            }
        }

        for (task in tasks) {
            return task.lastResponseCode
        }

        Log.e(TAG, "Task with id '$taskId' was not found")
        return -1
    }

    fun getTaskObjectForId(taskId: Int): AsyncHALContentTaskBase<*>? {
        for (task in asyncTasks) {
            if (task.taskID == taskId) {
                return task
            }
        }
        return null
    }

    // Returns a fresh list, so callers can change it without touching asyncTasks.
    fun getTaskObjectListForId(taskId: Int): List<AsyncHALContentTaskBase<*>> {
        val tasks = ArrayList<AsyncHALContentTaskBase<*>>()
        for (task in asyncTasks) {
            if (task.taskID == taskId) {
                tasks.add(task)
            }
        }
        return tasks.toMutableList()
    }

    fun isLoggedIn(): Boolean {
        return loggedIn
    }

    override fun onAsyncHALContentTaskCanceled(taskID: Int) {
        progressDialog!!.dismiss()
    }

    // A missing body with code 200 or 401 opens login; for example, a 401 with an empty body shows
    // the login screen. Task id -1 always signs out, whatever the response was. The method returns
    // true in every case.
    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, response: HalResponse<ReadableRepresentation>): Boolean {

        val resultRR = response.body

        if (progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }

        if (resultRR == null && (getLastResponseCodeForTask(taskID) == HttpURLConnection.HTTP_OK || getLastResponseCodeForTask(taskID) == HttpURLConnection.HTTP_UNAUTHORIZED)) {
            doLogin()
        }

        if (taskID == -1) {
            signOut()
        }
        return true
    }

    // A fresh task list per instance means tasks from a destroyed instance are no longer looked up
    // here.
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progressDialog = ProgressDialog(this)

        asyncTasks = CopyOnWriteArrayList()

        loginPending = false

        // The saved bundle wins over preferences. Without a bundle, the flag defaults to false
        // when nothing is stored.
        if (savedInstanceState != null && savedInstanceState.containsKey("LOGGED_IN_VALUE")) {
            loggedIn = savedInstanceState.getBoolean("LOGGED_IN_VALUE")
        } else {
            loggedIn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("LOGGED_IN_VALUE", false)
        }
    }

    // Running tasks are cancelled with interruption before the activity is torn down.
    protected override fun onDestroy() {
        for (task in asyncTasks) {
            task.cancel(true)
        }
        super.onDestroy()
        if (progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        Log.d(TAG, event.toString())
        return super.onKeyDown(keyCode, event)
    }

    protected override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        if (!loggedIn) {
            doLogin()
        }
    }

    override fun onPreExecuteAsyncHALContentTask(taskID: Int) {

    }

    // Only a change from false to true triggers initData, for example after logging in from
    // another screen while this one was paused. A change from true to false only updates the
    // field.
    protected override fun onResume() {
        super.onResume()

        val currentLoginState = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "LOGGED_IN_VALUE", false)
        if (loggedIn != currentLoginState) {
            if (currentLoginState) {
                initData()
            }
            loggedIn = currentLoginState
        }
    }

    // Saved here so that onCreate can restore it ahead of the preference value.
    protected override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("LOGGED_IN_VALUE", loggedIn)
    }

    // Each level handled here trims the Glide cache. TRIM_MEMORY_BACKGROUND also stops EPG checker
    // tasks and drops program data. UI_HIDDEN, COMPLETE and other levels do nothing beyond super.
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        when (level) {
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE -> {
                Glide.get(this).trimMemory(level)
                Glide.get(this).trimMemory(level)
            }

            ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW -> Glide.get(this).trimMemory(level)
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> Glide.get(this).trimMemory(level)

            ComponentCallbacks2.TRIM_MEMORY_BACKGROUND -> {
                Glide.get(this).trimMemory(level)
                EPGService.runCancelAllTasks(this)
                EPGService.runClearAllProgramData(this)
            }


            ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN, ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> {
            }

            else -> {
            }
        }
    }

    fun registerImageFetcher(imageFetcher: ImageFetcher) {
        imageFetchers.add(imageFetcher)
    }

    // Called for each task that reports to this activity. It replaces any earlier task with the
    // same id and prunes finished ones, so the list holds at most one entry per id.
    override fun registerOnFinishedListener(asyncTask: AsyncHALContentTaskBase<*>) {
        // drop tasks with the same id and tasks that have already finished
        for (task in asyncTasks) {
            if (task.taskID == asyncTask.taskID || task.status == AsyncTask.Status.FINISHED) {
                asyncTasks.remove(task)
            }
        }
        asyncTasks.add(asyncTask)
    }

    // The delete task uses id -1, which onAsyncHALContentTaskDone treats as the signal to sign
    // out. With no link, sign-out happens right away.
    fun signOutAndUnassignDevice(deviceLink: Link?) {
        // Delete device, then sign out when the operation is finished.
        if (deviceLink != null) {
            val signOutTask = AsyncDeleteHALContentTask(this as Context, -1)
            @Suppress("DEPRECATION")
            signOutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceLink)
        } else {
            Log.w(TAG, "signOut: Device link is null, not deleting device resource")
            signOut()
        }
    }

    companion object {
        private val TAG = "DataAccessActivity"

        /**
         * Request code matched in onActivityResult to recognise the LoginActivity result.
         */
        const val LOGIN_REQUEST_ID = 1000
    }
}
