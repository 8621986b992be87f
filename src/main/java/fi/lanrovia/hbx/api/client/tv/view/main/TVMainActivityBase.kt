/*
 * Drives the TV main screen's startup chain of HAL requests. initData fetches the service root,
 * and each finished task in onAsyncHALContentTaskDone starts the next one according to its task
 * ID. The root result is kept in rootRepresentation and leads to optional auto-provisioning and
 * then getMenu. A second root fetch leads to the device resource, where the firmware property is
 * posted back and the serial is compared with the local one. A null response body is handled by
 * its status code with a toast, a sign-out or finishing the activity.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.forms.EditForm
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.PostFormAsyncHalContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import fi.lanrovia.hbx.api.hal.ui.ProvisionDelegate
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity
import fi.lanrovia.hbx.mediaplayer.util.Security

import kotlinx.coroutines.async

import org.koin.android.ext.android.getKoinScope

open class TVMainActivityBase : TVDataAccessActivity() {

    /**
     * Set by the INIT_TASK result; getMenu reads it, so the menu can only be requested after the
     * root has arrived.
     */
    private var rootRepresentation: ReadableRepresentation? = null

    private val serialLazy = lazy { Security.getSerial(this) }

    /**
     * Resolved from the Koin scope on first use, under a lock so that concurrent first accesses
     * share one instance.
     */
    private val provisionDelegate: ProvisionDelegate by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<ProvisionDelegate>()
    }

    override fun initData() {

        // Reload the whole menu contents; grab the root representation first, to enable option
        // to re-autoprovision and whatnot.

        val initTask = AsyncHALContentTask(this as Context, INIT_TASK)
        initTask.execute(HttpClientHelper.getServiceUrl(this))

        EPGService.runFetchProgramsNowData(this)

        // Refresh any data that the inner fragment currently has
        val fragment = supportFragmentManager.findFragmentById(R.id.main_frame)
        // Only a MainFragment in main_frame is refreshed; any other fragment there, or an empty
        // frame, is left alone.
        if (fragment is MainFragment) {
            fragment.initData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1000 with RESULT_OK re-runs the whole load; any other result is only passed
        // to the superclass.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            initData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showWaitSpinner = true
        // A deprecated leanback app shows only the update screen (DeprecatedFragment).
        setContentView(if (resources.getBoolean(R.bool.leanback_is_deprecated)) R.layout.tv_activity_deprecated else R.layout.tv_activity_main)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Data loads only for a logged-in user, so a logged-out start sends no requests from here.
        if (isLoggedIn()) {
            initData()
        }
    }

    override fun onAsyncHALContentTaskDone(
            taskID: Int,
            result: ReadableRepresentationAdapter?,
            response: HalResponse<ReadableRepresentation>
    ): Boolean {
        // A null body means the request failed, and the status code of the last response for this
        // task picks the reaction.
        val h = response.body
        if (h == null) {

            // body null
            val resultCode = getLastResponseCodeForTask(taskID)
            when (resultCode) {
                503 -> {
                    val text = StringService.getText(this, R.string.error_maintenance)
                    val toast = Toast.makeText(this, text, Toast.LENGTH_SHORT)
                    toast.show()
                }
                401 -> {
                    signOut()
                }
                400, 404 -> {
                    val text = StringService.getText(this, R.string.error_server_no_data)
                    val toast = Toast.makeText(this, text, Toast.LENGTH_SHORT)
                    toast.show()
                }
                // These codes both sign out and show a long toast, while 503 only shows a short
                // one.
                429, 502, 504 -> {
                    signOut()
                    val text = StringService.getText(this, R.string.general_service_unavailable)
                    val toast = Toast.makeText(this, text, Toast.LENGTH_LONG)
                    toast.show()
                }
                500, 403 -> {
                    Log.e(TAG, "Got code forbidden: " + getLastErrorMessageForTask(taskID))
                    // Returns false at once, skipping the superclass handler that every other code
                    // falls through to.
                    return false
                }
                else -> {
                    val text = StringService.getText(this, R.string.error_server_no_data)
                    val toast = Toast.makeText(this, text, Toast.LENGTH_SHORT)
                    toast.show()
                    // Unlisted codes close the activity after the toast.
                    finish()
                }
            }
            return super.onAsyncHALContentTaskDone(taskID, result, response)
        } else {
            when (taskID) {
                INIT_TASK -> {
                    // Stored for getMenu, which the coroutine below calls once provisioning is
                    // settled.
                    rootRepresentation = h

                    // reload the root to look up the device link
                    val notificationLoadTask = AsyncHALContentTask(this as Context, NOTIFICATION_TASK)
                    // Same URL as INIT_TASK, but the result arrives under a different ID, so it
                    // goes to the NOTIFICATION_TASK branch instead of re-running this one.
                    notificationLoadTask.execute(HttpClientHelper.getServiceUrl(this))

                    // autoprovision if needed and configured; auto provisioning status check happens in the
                    // background without user interaction
                    lifecycleScope.async {
                        // Every path ends in getMenu; only with the flag set and a provisioning
                        // link present does autoProvision run first, so the menu waits on it.
                        if (resources.getBoolean(R.bool.uses_verimatrix)) {
                            val autoProvisionLink = h.getLinkByRel(getString(R.string.xrtv_provisionings))
                            if (autoProvisionLink != null) {
                                val entitlement =
                                        provisionDelegate.autoProvision(autoProvisionLink)
                                getMenu()
                            } else {
                                // auto-provisioning is not used
                                getMenu()
                            }
                        } else {
                            // uses_verimatrix disabled
                            getMenu()
                        }
                    }
                }
                NOTIFICATION_TASK -> {
                    val deviceLink = h.getLinkByRel(getString(R.string.xrtv_device))
                    // Without a device link the chain stops here and no firmware or serial checks
                    // run.
                    if (deviceLink != null) {
                        val deviceLoadTask = AsyncHALContentTask(this as Context, DEVICE_TASK)
                        deviceLoadTask.execute(deviceLink.href)
                    }
                }
                DEVICE_TASK -> {
                    val deviceProperties = h.properties

                    if (deviceProperties != null) {

                        // report the firmware version to the server when it differs
                        val deviceFirmware = deviceProperties["firmware"]
                        // A missing firmware property counts as different, so the fixed string is
                        // posted; only the first edit-form resource is used, and nothing is posted
                        // if there is none.
                        if (deviceFirmware == null || deviceFirmware != "23.01-release-build2023061407") {
                            val editForms = h.getResourcesByRel("edit-form")
                            if (!editForms.isEmpty()) {
                                val editFormRepresentation = editForms[0] as ReadableRepresentation
                                val form = EditForm(editFormRepresentation)
                                form.addProperty("firmware", "23.01-release-build2023061407")
                                val task = PostFormAsyncHalContentTask(this as Context, EDIT_FORM_TASK)
                                // Runs on the shared thread pool rather than the serial executor
                                // that execute uses, so the post does not queue behind the other
                                // tasks.
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, form)
                            }
                        }

                        // check for changes to serial
                        val serialFromServer = deviceProperties["serial"]
                        // A null serial from the server also triggers the warning and sign-out.
                        if (serialFromServer == null || serialFromServer != Security.getSerial(this)) {
                            Toast.makeText(this, R.string.error_drm_uuid_changed, Toast.LENGTH_LONG).show()
                            signOut()
                        }
                    }
                }

            }
            return super.onAsyncHALContentTaskDone(taskID, result, response)
        }
    }

    /**
     * Needs rootRepresentation and a menu link in it; if either is missing, menuTask stays null
     * and the activity finishes.
     */
    private fun getMenu() {
        var menuTask: AsyncTask<*, *, *>? = null
        val mainMenuLink = rootRepresentation?.getLinkByRel(getString(R.string.xrtv_menu))
        if (rootRepresentation != null && mainMenuLink != null) {
            menuTask = AsyncHALContentTask(this as Context, MENU_TASK)
            menuTask.execute(mainMenuLink.href)
        }
        menuTask ?: finish()
    }

    /**
     * Inflates fragment_main; newInstance stores the link's href under "section_rel" in the
     * fragment arguments.
     */
    class PlaceholderFragment : DataAccessFragment() {

        override fun onAsyncHALContentTaskDone(
                taskID: Int,
                result: ReadableRepresentationAdapter?,
                response: HalResponse<ReadableRepresentation>
        ): Boolean {
            // A null body returns false without calling the superclass handler.
            return if (response.body == null) {
                false
            } else super.onAsyncHALContentTaskDone(taskID, result, response)
        }

        override fun onCreateView(
                inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View? {
            val rootView =
                    inflater.inflate(R.layout.fragment_main, container, false)
            return rootView
        }

        companion object {

            fun newInstance(sectionLink: Link): PlaceholderFragment {
                val fragment = PlaceholderFragment()
                val args = Bundle()
                args.putString("section_rel", sectionLink.href)
                fragment.arguments = args
                return fragment
            }
        }
    }

    companion object {
        private const val TAG = "TVMainActivityBase"

        const val ACTIVITY_LOGOUT = 0

        /**
         * These IDs route results in onAsyncHALContentTaskDone, so each task ID must differ from
         * the others.
         */
        private const val NOTIFICATION_TASK = 0
        private const val INIT_TASK = 1
        private const val MENU_TASK = 2
        private const val DEVICE_TASK = 3
        private const val EDIT_FORM_TASK = 4
    }
}
