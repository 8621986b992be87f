/*
 * Runs the app's start-up as a chain of asynchronous HAL requests: the service homepage, then the
 * menu it links to, then device information. Each request is an AsyncHALContentTask tagged with a
 * task ID, and its result is handled in onAsyncHALContentTaskDone. That method first checks for a
 * missing body and reacts to the HTTP status, then branches on the task ID to start the next step.
 * rootRepresentation and deviceLink carry homepage links to the later steps, so the homepage must
 * load first. The menu step opens the first non-TV menu entry; the device step may post a firmware
 * form and signs out on a serial mismatch.
 */
package fi.lanrovia.hbx.api.client.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.forms.EditForm
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.PostFormAsyncHalContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.hal.ui.LoginActivity
import fi.lanrovia.hbx.api.hal.ui.ProvisionDelegate
import fi.lanrovia.hbx.api.provider.HbxMenuItem

import java.net.HttpURLConnection

import kotlinx.coroutines.async

import org.koin.android.ext.android.inject

/**
 * Subclasses inherit the whole load sequence, which starts again from initData on every onStart
 * while the user is logged in.
 */
abstract class MainActivityBase : DataAccessActivity() {
    companion object {
        private const val TAG = "MainActivityBase"

        /**
         * Each ID is passed to an AsyncHALContentTask and comes back as taskID, so the callback
         * can tell which step finished; the values must stay distinct.
         */
        private const val TASK_LOADHOMEPAGE = 1
        private const val TASK_LOADMENU = 2
        private const val TASK_GETDEVICEINFO = 3
        private const val TASK_UPDATEDEVICEINFO = 4
    }

    /**
     * Set by the TASK_LOADHOMEPAGE step and read by getMenu; it is null until the homepage has
     * loaded.
     */
    private var rootRepresentation: ReadableRepresentation? = null
    /**
     * Stays null when the homepage has no device rel, and then the device-info request after the
     * menu step is skipped.
     */
    private var deviceLink: Link? = null

    /**
     * Koin resolves this lazily on first access; it is used for auto-provisioning and for the
     * device serial check.
     */
    private val provisionDelegate: ProvisionDelegate by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features have to be requested before any content view is set, so this call comes
        // before the layout choice below.
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY)
        super.onCreate(savedInstanceState)

        // With casting enabled but no cast context, the finishing layout is shown and the splash
        // setup (spinner flag, theme, hidden action bar) is skipped.
        if (resources.getBoolean(R.bool.enable_cast) && mCastContext == null) {
            setContentView(R.layout.activity_main_finishing)
        } else {
            showWaitSpinner = true

            // The theme is applied before setContentView so the splash layout inflates with it.
            setTheme(R.style.Theme_App)
            setContentView(R.layout.splash)
            supportActionBar?.run {
                hide()
            }
        }

        var permissions: Array<String> = arrayOf()

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions += Manifest.permission.READ_EXTERNAL_STORAGE
        }
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions += Manifest.permission.READ_EXTERNAL_STORAGE
        }
        // FOREGROUND_SERVICE exists only from API 28 (P), so it is checked only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
                permissions += Manifest.permission.FOREGROUND_SERVICE
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Load the homepage when the user is logged in
        if (appViewModel.isLoggedIn) {
            initData()
        }
    }

    /**
     * Issues the menu request from the homepage's menu link, and its result returns as
     * TASK_LOADMENU. If rootRepresentation or the link is missing, menuTask is null and the
     * activity finishes.
     */
    private fun getMenu() {
        val menuUrl = rootRepresentation?.getLinkByRel(getString(R.string.xrtv_menu))

        val menuTask = menuUrl?.run {
            AsyncHALContentTask(this@MainActivityBase as Context, TASK_LOADMENU)
                .execute(this.href)
        }

        if (menuTask == null) {
            finish()
        }
    }

    /**
     * Called when async task is done.
     * @param result Resulting representation
     * @param response Response wrapper object containing representation and the original response
     */
    override fun onAsyncHALContentTaskDone(
        taskID: Int,
        result: ReadableRepresentationAdapter?,
        response: HalResponse<ReadableRepresentation>,
    ): Boolean {

        // A null body means the request gave no representation, so the status code recorded for
        // this task decides the reaction. Every branch below returns false without calling super.
        val reader = response.body

        if (reader == null) {
            when (getLastResponseCodeForTask(taskID)) {
                // For 404 and 400 a no-data toast is shown, then SettingsPreferenceActivity is
                // opened through a SIGN_IN menu item whose icon URL is built from the current
                // server URL.
                HttpURLConnection.HTTP_NOT_FOUND,
                HttpURLConnection.HTTP_BAD_REQUEST -> {
                    var toast = Toast.makeText(
                        this,
                        StringService.getText(this, R.string.error_server_no_data),
                        Toast.LENGTH_SHORT,
                    )
                    toast.show()

                    val sha = SettingsPreferenceActivity::class.java.name

                    startActivityFromMenuItem(
                        HbxMenuItem(
                            R.string.menu_sign_in,
                            "${HttpClientHelper.getServerUrl()}/pctv/resources/app/assets/drawables/settings-icon.png",
                            HbxMenuItem.MainMenuType.SIGN_IN,
                            true,
                            sha,
                        ),
                    )

                    return false
                }

                // A 401 only clears the logged-in flag, and nothing is reloaded here.
                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    appViewModel.isLoggedIn = false

                    return false
                }

                HttpURLConnection.HTTP_FORBIDDEN -> {
                    // A 403 is only logged with the task's last error message, with no toast.
                    Log.e(TAG, "Got code forbidden: " + getLastErrorMessageForTask(taskID))

                    return false
                }

                // A 503 shows a short maintenance toast and keeps the session.
                HttpURLConnection.HTTP_UNAVAILABLE -> {
                    var text: CharSequence

                    text = StringService.getText(this, R.string.error_maintenance)
                    var toast = Toast.makeText(this, text, Toast.LENGTH_SHORT)
                    toast.show()

                    return false
                }

                // For 502 and 504 the user is signed out and a long service-unavailable toast is
                // shown.
                HttpURLConnection.HTTP_BAD_GATEWAY,
                HttpURLConnection.HTTP_GATEWAY_TIMEOUT,
                -> {
                    var text: CharSequence

                    signOut()

                    text = StringService.getText(this, R.string.general_service_unavailable)
                    var toast = Toast.makeText(this, text, Toast.LENGTH_LONG)
                    toast.show()

                    return false
                }

                // A 429 (Too Many Requests) is handled the same way as 502 and 504.
                429 -> {
                    var text: CharSequence

                    signOut()

                    text = StringService.getText(this, R.string.general_service_unavailable)
                    var toast = Toast.makeText(this, text, Toast.LENGTH_LONG)
                    toast.show()

                    return false
                }

                // A 500 is only logged, with no toast and no sign-out.
                HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                    Log.e(TAG, "Got code forbidden: " + getLastErrorMessageForTask(taskID))

                    return false
                }

                else -> {
                    // Any other status, such as 408, shows the no-data toast and closes the
                    // activity.
                    val text: CharSequence =
                        StringService.getText(this, R.string.error_server_no_data)
                    val toast = Toast.makeText(this, text, Toast.LENGTH_SHORT)
                    toast.show()

                    finish()

                    return false
                }
            }
        } else {
            // The body is present here, so dispatch on the finished step. TASK_UPDATEDEVICEINFO
            // and unknown IDs go straight to super.
            when (taskID) {
                TASK_LOADHOMEPAGE -> {
                    // Stored before getMenu runs, because getMenu reads the menu link from this
                    // field.
                    rootRepresentation = reader

                    reader.getLinkByRel(getString(R.string.xrtv_device))?.run {
                        deviceLink = this
                    }

                    // The coroutine runs in lifecycleScope, so it is cancelled with the activity.
                    // getMenu is called on every path, but when the uses_verimatrix flag is on and
                    // the link exists it runs only after autoProvision returns.
                    lifecycleScope.async {
                        if (resources.getBoolean(R.bool.uses_verimatrix)) {
                            // Find entitlement url from homepage
                            val entitlementLink =
                                reader.getLinkByRel(getString(R.string.xrtv_provisionings))

                            if (entitlementLink != null) {
                                provisionDelegate.autoProvision(entitlementLink)

                                getMenu()
                            } else {
                                getMenu()
                            }
                        } else {
                            getMenu()
                        }
                    }
                }

                TASK_LOADMENU -> {
                    // Go thru menu representation items
                    for (menuRR in reader.getResourcesByRel(getString(R.string.xrtv_menu_node))) {
                        val menuItem = HalObjectInstantiator.getObjectFromReadableRepresentation<HalResource>(
                            menuRR
                        )

                        if (menuItem is HbxMenuItem) {

                            val type = menuItem.type

                            if (type != HbxMenuItem.MainMenuType.MENU_TV) {

                                startActivityFromMenuItem(menuItem)

                                finish()

                                // Only run the first action in the menu
                                break
                            }
                        }
                    }

                    // The link is copied to a local val so it can be smart-cast, because
                    // deviceLink is a mutable property. The request is still issued after finish()
                    // has been called.
                    val de = deviceLink
                    if (de != null) {
                        AsyncHALContentTask(this as Context, TASK_GETDEVICEINFO).execute(de.href)
                    }
                }

                TASK_GETDEVICEINFO -> {
                    // Get device information
                    val properties = reader.properties
                    // When the representation has no properties, neither the firmware check nor
                    // the serial check runs.
                    if (properties != null) {
                        // Check if firmware version has changed and update if it has
                        if (properties["firmware"] != "23.01-release-build2023061407") {
                            val editForms =
                                reader.getResourcesByRel("edit-form")
                            if (editForms.isNotEmpty()) {
                                val editForm =
                                    EditForm(editForms[0] as ReadableRepresentation)

                                editForm.addProperty("firmware", "23.01-release-build2023061407")

                                PostFormAsyncHalContentTask(this as Context, TASK_UPDATEDEVICEINFO).executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    editForm,
                                )
                            }
                        }

                        // A missing serial is null, which triggers a mismatch unless deviceSerial
                        // is null too. On a mismatch the user sees a long toast and is signed out.
                        val serial = properties["serial"]

                        if (serial != provisionDelegate.deviceSerial) {
                            Toast.makeText(context, R.string.error_drm_uuid_changed, Toast.LENGTH_LONG).show()
                            signOut()
                        }
                    }
                }
            }
        }

        // Reached only for responses with a body, so the base class sees successful results only.
        return super.onAsyncHALContentTaskDone(taskID, result, response)
    }

    /**
     * Login goes through loginActivityLauncher, so its result is delivered to that launcher's
     * registered callback.
     */
    override fun doLogin() {
        val intent = Intent(this, LoginActivity::class.java)

        loginActivityLauncher.launch(intent)
    }

    override val reloadsOnStart: Boolean get() = true

    /**
     * Starts the first step by loading the homepage from the configured service URL.
     */
    override fun initData() {
        val url = HttpClientHelper.getServiceUrl(this)

        AsyncHALContentTask(this as Context, TASK_LOADHOMEPAGE).execute(url)
    }

    override fun shouldRecreateOnLocaleChange(): Boolean {
        return false
    }
}
