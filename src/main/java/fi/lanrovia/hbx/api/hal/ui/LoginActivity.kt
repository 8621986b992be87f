/*
 * Drives the sign-in screen. onCreate fills the form from default shared preferences and wires its
 * listeners. attemptLogin checks the fields and starts UserLoginTask, whose doInBackground fetches
 * the service root, posts the credentials with device data and, when an authority matches, stores
 * the access token for two realms and reads the profile language. onPostExecute then either
 * finishes with RESULT_OK or shows a field error or toast. The userLoginTask field acts as a
 * guard: it is set when a task starts and cleared in onPostExecute and onCancelled. Repeated
 * play/pause key presses flip a persisted developer mode that shows or hides the server URL
 * control.
 */
package fi.lanrovia.hbx.api.hal.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatEditText
import androidx.preference.PreferenceManager

import app.async.DialogOrLicenseRunnable
import app.login.LoginEditorActionListener
import app.login.LoginLogoClickListener
import app.login.OpenLinkClickListener
import app.ui.listeners2.LoginOrOverflowClickListener
import channels.ChannelSelectListener

import com.google.common.base.Strings
import com.google.firebase.iid.FirebaseInstanceId
import com.fasterxml.jackson.core.JsonProcessingException
import com.theoryinpractise.halbuilder.api.RepresentationException

import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.app.LanroviaMobileApplication
import fi.lanrovia.hbx.api.client.databinding.ActivityLoginBinding
import fi.lanrovia.hbx.api.client.util.AndroidTvUtil
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.LocaleHelper
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.JsonHelper
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.mediaplayer.util.Security
import fi.lanrovia.naszawizja.R

import org.koin.android.ext.android.getKoinScope

import java.io.IOException
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

import javax.net.ssl.SSLHandshakeException

import kotlin.LazyThreadSafetyMode

/**
 * Reset value for tapCount, used when the activity starts and after developer mode flips.
 */
private const val NONE = 0

class LoginActivity : AppCompatActivity() {
    /**
     * Keep track of the login task to ensure we can cancel it if requested.
     */
    var userLoginTask: UserLoginTask? = null

    // Values for username and password at the time of the login attempt.
    private var username: String? = null
    /**
     * Overwritten from the form in attemptLogin; onCreate seeds both credentials from the
     * USERNAME_VALUE and PASSWORD_VALUE preferences so the fields start filled.
     */
    private var password: String? = null
    /**
     * Filled in doInBackground on the first attempt via Security.getSerial and kept for later
     * attempts in the same activity instance; a null result leaves device_serial out of the post.
     */
    private var deviceSerial: String? = null
    /**
     * Holds the reset-password link resource; when it is empty, onCreate hides the link.
     */
    private var resetPasswordText = ""
    /**
     * Created on first use in onCreate, which reports the screen name.
     */
    private val analyticsDelegate = lazy { FCMAnalyticsSenderDelegate(this) }

    // UI references.
    private lateinit var mUsernameView: AppCompatEditText
    private lateinit var mPasswordView: AppCompatEditText
    private var resetPasswordLink: TextView? = null
    private var loginFormView: View? = null
    private var loginStatusView: View? = null
    private lateinit var mLoginStatusMessageView: TextView
    private var copyrightView: TextView? = null
    private var registerButton: View? = null
    lateinit var mContext: Context
    /**
     * Counts developer-mode taps; toggleDeveloperMode resets it to NONE once the threshold is
     * reached.
     */
    private var tapCount = 0
    private var changeServerUrlView: View? = null
    /**
     * Set from the profileLanguage property in doInBackground; being lateinit, it cannot be read
     * before a successful profile fetch.
     */
    lateinit var mDefaultLanguage: String
    /**
     * Loaded from DEVELOPER_VALUE in onCreate and written back in toggleDeveloperMode; it decides
     * whether changeServerUrlView is visible.
     */
    private var developerMode = false
    /**
     * The last developer-mode toast, cancelled before each new one so that messages do not queue
     * up.
     */
    private var toast: Toast? = null
    private lateinit var binding: ActivityLoginBinding
    /**
     * Resolved from the Koin scope on first access, which happens in onPostExecute after a
     * successful login.
     */
    private val appViewModel: AppViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get() }

    init {
        // Runs at construction, before onCreate, so the delegate applies night resources to this
        // activity whatever the system setting is.
        delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_YES
    }

    /*REALM for authentication requests is 'hbx'*/
    companion object {
        /**
         * Realm passed to HalReader for the root request and the authentication post; the token is
         * then also stored under the xrtv realm.
         */
        const val REALM = "hbx"

        init {
            // Runs once when the companion is first loaded, enabling vector drawables from
            // resources process-wide for AppCompat.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored so that the inner task and the toasts can use the activity as context.
        mContext = this

        tapCount = NONE
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        analyticsDelegate.value.setCurrentScreen("Login")
        // Set up the login form.
        val settings = PreferenceManager.getDefaultSharedPreferences(baseContext)
        // Stored credentials prefill the form; when a key is missing, the default is the
        // empty_text resource.
        username = settings.getString("USERNAME_VALUE", getString(R.string.empty_text))
        password = settings.getString("PASSWORD_VALUE", getString(R.string.empty_text))
        developerMode = settings.getBoolean("DEVELOPER_VALUE", false)

        mUsernameView = binding.username
        mUsernameView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Enabling depends only on the password field, but editing either field refreshes
                // it.
                updateSignInButton()
            }
        })
        // The watcher is attached before setText, so filling in the stored value already updates
        // the sign-in button state.
        mUsernameView.setText(username)
        // On TV devices, focus starts in the username field.
        if (AndroidTvUtil.isTVDevice(this)) {
            mUsernameView.requestFocus()
        }

        mPasswordView = binding.password
        mPasswordView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSignInButton()
            }
        })
        // The keyboard action on the password field is handled by LoginEditorActionListener.
        binding.password.setOnEditorActionListener(LoginEditorActionListener(this))
        // Filled after the watcher is attached, so a stored non-empty password leaves the button
        // enabled from the start.
        mPasswordView.setText(password)
        resetPasswordLink = findViewById(R.id.reset_password_link)
        resetPasswordText = getString(R.string.reset_password_link)

        // The link is shown only when its text is non-empty and the device is not a TV; otherwise
        // it opens resetPasswordText.
        if (resetPasswordText.isNotEmpty()) {
            resetPasswordLink?.let { resetPasswordLink ->
                if (AndroidTvUtil.isTVDevice(this)) {
                    resetPasswordLink.visibility = View.GONE
                } else {
                    resetPasswordLink.setOnClickListener(
                        OpenLinkClickListener(
                            this@LoginActivity,
                            resetPasswordText
                        )
                    )
                }
            }
        } else {
            resetPasswordLink?.visibility = View.GONE
        }

        loginFormView = findViewById(R.id.login_form)
        loginStatusView = findViewById(R.id.login_status)
        mLoginStatusMessageView = findViewById(R.id.login_status_message)
        copyrightView = findViewById<View>(R.id.copyright_text) as? TextView
        registerButton = findViewById(R.id.register_button)

        binding.signInButton.setOnClickListener(LoginOrOverflowClickListener(this, 2))

        changeServerUrlView = findViewById(R.id.change_server_url)
        changeServerUrlView?.setOnClickListener(ChannelSelectListener(this, 1))

        val view: View? = registerButton
        // The register button follows the TV rule of the reset link, hidden on TV and otherwise
        // opening register_link, but an empty URL does not hide it.
        val registerUrl: String = getString(R.string.register_link)
        if (view != null) {
            if (AndroidTvUtil.isTVDevice(this)) {
                view.visibility = View.GONE
            } else {
                view.setOnClickListener(OpenLinkClickListener(this, registerUrl))
            }
        }

        copyrightView?.let {
            try {
                val unformattedCopyrightText = getString(R.string.copyright_text)
                val copyrightText = String.format(
                    unformattedCopyrightText,
                    getString(R.string.app_name),
                    "23.01-release-build2023061407"
                )
                // An empty result returns early, so visibility is set only once there is text to
                // show.
                if (Strings.isNullOrEmpty(copyrightText)) {
                    return@let
                }
                it.text = copyrightText
                it.visibility = View.VISIBLE
            } catch (re: RuntimeException) {
                //no text
            }
        }

        findViewById<View>(R.id.login_logo).setOnClickListener(LoginLogoClickListener(this))
        tapCount = 0
        // The server URL control is visible only in developer mode.
        changeServerUrlView?.visibility = if (!developerMode) View.GONE else View.VISIBLE
    }

    private fun updateSignInButton() {
        // Null text counts as empty, so in that case the button stays disabled.
        binding.signInButton.isEnabled = binding.password.text?.isNotEmpty() ?: false
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (missing fields, too short password), the
     * errors are presented and no actual login attempt is made.
     */
    fun attemptLogin() {
        // Blocks double submission: while a task is running this is a no-op, until onPostExecute
        // or onCancelled clears the field.
        if (userLoginTask != null) {
            return
        }

        // Reset errors.
        mUsernameView.error = null
        mPasswordView.error = null

        // Store values at the time of the login attempt.
        username = mUsernameView.text.toString()
        password = mPasswordView.text.toString()

        var cancel = false
        var focusView: View? = null

        // The password is checked first and the username second, each overwriting focusView, so
        // when both fail the username field gets focus. Example: an empty username and a
        // one-character password show both errors, and focus goes to the username.
        if (password.isNullOrEmpty()) {
            mPasswordView.error = StringService.getText(this, R.string.error_field_required)
            focusView = mPasswordView
            cancel = true
        } else if (password!!.length < 2) {
            mPasswordView.error = StringService.getText(this, R.string.error_invalid_password)
            focusView = mPasswordView
            cancel = true
        }

        // Check for a valid username
        if (username.isNullOrEmpty()) {
            mUsernameView.error = StringService.getText(this, R.string.error_field_required)
            focusView = mUsernameView
            cancel = true
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView?.requestFocus()
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            mLoginStatusMessageView.text = StringService.getText(this, R.string.login_progress_signing_in)
            // Progress is shown before the task starts, so the form fades out while doInBackground
            // runs.
            showProgress(true)
            userLoginTask = UserLoginTask()
            // The task reads the username and password fields captured just above, not the live
            // view text.
            userLoginTask?.execute(null as Void?)
        }
    }

    @SuppressLint("ShowToast")
    fun toggleDeveloperMode() {
        tapCount++
        val numClicks = resources.getInteger(R.integer.num_clicks_to_enable_developer_mode)
        // Hints appear only on the last two taps before the threshold. Example: with a threshold
        // of 7, taps 5 and 6 show 2 and 1 remaining, and taps 1 to 4 are silent.
        if (tapCount < numClicks && tapCount > numClicks - 3) {
            val clicksRemaining = numClicks - tapCount
            val message = if (developerMode) {
                resources.getQuantityString(
                    R.plurals.debug_taps_to_disable_developer_mode,
                    clicksRemaining,
                    clicksRemaining
                )
            } else {
                resources.getQuantityString(
                    R.plurals.debug_taps_to_enable_developer_mode,
                    clicksRemaining,
                    clicksRemaining
                )
            }
            toast?.cancel()
            toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
            toast?.show()
        }

        // Reaching the threshold flips the mode, resets the count and persists the new state.
        if (tapCount >= numClicks) {
            tapCount = NONE
            developerMode = !developerMode
            toast?.cancel()
            val id = if (developerMode) {
                R.string.debug_developer_mode_enabled
            } else {
                R.string.debug_developer_mode_disabled
            }
            toast = Toast.makeText(mContext, StringService.getText(this, id), Toast.LENGTH_LONG)
            toast?.show()

            val settings = PreferenceManager.getDefaultSharedPreferences(baseContext)
            val editor = settings.edit()
            // apply writes asynchronously; the in-memory developerMode is already updated for the
            // visibility change below.
            editor.putBoolean("DEVELOPER_VALUE", developerMode).apply()

            (application as LanroviaMobileApplication).reloadDebugModule()

            changeServerUrlView?.visibility = if (!developerMode) View.GONE else View.VISIBLE
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    fun showProgress(show: Boolean) {
        // Fade the progress spinner and the login form in or out using the
        // ViewPropertyAnimator APIs.
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

        // Both views are made visible before fading so that the fade can be seen; each end
        // listener then sets GONE on the faded-out view. The two views fade in opposite
        // directions, so one of them is visible when the animations finish.
        loginStatusView?.let { loginStatusView ->
            loginStatusView.visibility = View.VISIBLE
            loginStatusView.animate().setDuration(shortAnimTime.toLong()).alpha(
                if (show) 1f else 0f
            ).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    loginStatusView.visibility = if (show) View.VISIBLE else View.GONE
                }
            })
        }

        loginFormView?.let { loginFormView ->
            loginFormView.visibility = View.VISIBLE
            loginFormView.animate().setDuration(shortAnimTime.toLong()).alpha(
                if (show) 0f else 1f
            ).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    this@LoginActivity.loginFormView?.visibility = if (show) View.GONE else View.VISIBLE
                }
            })
        }
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    inner class UserLoginTask : AsyncTask<Void, Void, Boolean>() {
        /**
         * Tag for the task's log output.
         */
        private val TAG: String = UserLoginTask::class.java.simpleName
        /**
         * Set at the start of doInBackground and read again in onPostExecute for its response code
         * and exception, so onPostExecute depends on doInBackground having run.
         */
        private lateinit var halReader: HalReader
        /**
         * Set when authentication returned 200 but no authority matched; onPostExecute then shows
         * error_service_required on the username field.
         */
        private var serviceRequired: Boolean = false


        override fun doInBackground(vararg params: Void?): Boolean? {
            halReader = HalReader(mContext, REALM)
            // The first GET of the service root finds the links used below.
            var rep = halReader.getHal(HttpClientHelper.getServiceUrl(mContext))
            // A non-200 root response falls through to return false; onPostExecute then picks the
            // message from this reader's code.
            if (halReader.responseCode != 200) {
                Log.e(TAG, "Error fetching data")
            } else if (rep != null) {
                val postArgs = HashMap<String, String>()
                username?.let { postArgs["username"] = it }
                password?.let { postArgs["password"] = it }
                val rels = rep.getResourcesByRel(getString(R.string.hbx_authenticate_client_form))
                // device_type comes from the resource when the root offers the
                // authenticate-client-form relation, otherwise it is android.
                val deviceType: String = if (rels.isNotEmpty()) {
                    getString(R.string.device_type)
                } else {
                    "android"
                }
                postArgs["device_type"] = deviceType

                if (deviceSerial == null) {
                    deviceSerial = Security.getSerial(baseContext)
                }
                val mac = Security.getMacAddress(baseContext)
                postArgs["mac"] = mac
                deviceSerial?.let { postArgs["device_serial"] = it }
                // Joins the prefix resource, the device name and the SDK level with semicolons,
                // giving for example prefix; Model X; SDK: 33.
                postArgs["device_model"] =
                    "${getString(R.string.device_prefix)}; ${Security.getDeviceName()}; SDK: ${Build.VERSION.SDK_INT}"

                postArgs["action"] = "update"
                val objectMapper = JsonHelper.objectMapper
                val postParams: String
                try {
                    // The arguments become a flat JSON object of strings; a serialization failure
                    // ends the attempt with false.
                    postParams = objectMapper.writeValueAsString(postArgs)
                } catch (jpe: JsonProcessingException) {
                    Log.e(TAG, jpe.message ?: "")
                    return false
                }

                // The post target is taken from the root's hbx:authentication-client link.
                val link = rep.getLinkByRel("hbx:authentication-client")

                // rep is reused for the response, and halReader.responseCode now holds the post's
                // code, which onPostExecute reads for the 401 case.
                rep = halReader.postHal(link.href, postParams)
                if (halReader.responseCode != 200) {
                    Log.w(TAG, "Login failed")
                } else if (rep == null) {
                    return false
                } else {
                    // Missing or non-list authorities become an empty list, so nothing matches and
                    // serviceRequired is set.
                    val authorities = rep.properties["authorities"] as? List<*> ?: listOf<Any>()
                    // Non-string entries are dropped, so the regex below sees only strings.
                    val authorityStrings = if (authorities.all { it is String }) {
                        authorities
                    } else {
                        authorities.filterIsInstance<String>()
                    }
                    val pattern =
                        Pattern.compile("\\(GrantedApplicationAccess for HBX valid.*\\)")
                    val match = authorityStrings.any {
                        pattern.matcher(it as String).matches()
                    }
                    if (match) {
                        // The token is stored for the hbx realm under the current host.
                        halReader.storeContextToken(
                            halReader.host,
                            rep.properties["access_token"] as String,
                            false
                        )
                        // The same access token is used for the xrtv realm.
                        val xrtvReader = HalReader(mContext, "xrtv")
                        xrtvReader.storeContextToken(
                            halReader.host,
                            rep.properties["access_token"] as String,
                            false
                        )
                        // The root fetch under xrtv uses the shared token; a 403 or 500 ends the
                        // attempt through handleErrorResponse, which also posts a dialog.
                        val xrtvRoot = xrtvReader.getHal(HttpClientHelper.getServiceUrl(mContext))
                        if (handleErrorResponse(xrtvReader)) {
                            return false
                        }
                        val meLink = xrtvRoot?.getLinkByRel("xrtv:" + getString(R.string.hal_me))
                        // The profile comes through the xrtv me link; a missing link, a 403 or
                        // 500, or a null representation all end the attempt with false.
                        val me = if (meLink != null) {
                            val meRep = xrtvReader.getHal(meLink.href, "xrtv")
                            if (handleErrorResponse(xrtvReader)) null else meRep
                        } else {
                            null
                        }
                        if (me == null) {
                            return false
                        }
                        val properties = me.properties
                        // profileLanguage must be a String; it becomes the saved clientUiLanguage
                        // and the current locale.
                        mDefaultLanguage = properties["profileLanguage"] as String
                        val settings =
                            PreferenceManager.getDefaultSharedPreferences(baseContext)
                        val editor = settings.edit()
                        editor.putString(
                            "clientUiLanguage",
                            mDefaultLanguage
                        )
                        editor.apply()
                        LocaleHelper.currentLocale = Locale(mDefaultLanguage)
                        // When uses_cuid is set, the CUID is cuid_prefix, an underscore, then the
                        // profile username.
                        if (resources.getBoolean(R.bool.uses_cuid)) {
                            Security.setCUID(
                                baseContext,
                                "${getString(R.string.cuid_prefix)}_${properties["username"]}"
                            )
                        }
                        try {
                            // deleteInstanceId blocks on network I/O, so it runs here on the
                            // background thread; an IOException is only printed and the login
                            // still succeeds.
                            FirebaseInstanceId.getInstance().deleteInstanceId()
                        } catch (ei: IOException) {
                            ei.printStackTrace()
                        }
                        return true
                    } else {
                        serviceRequired = true
                    }
                }
            } else {
                Log.e(TAG, "Error parsing response")
            }
            return false
        }

        private fun handleErrorResponse(halReader: HalReader): Boolean {
            // Only 403 and 500 count as handled errors; any other code returns false and lets the
            // caller go on.
            if (listOf(403, 500).contains(halReader.responseCode)) {
                val errorMessage = try {
                    // The message comes from the error representation; a RepresentationException
                    // falls back to a text naming the code.
                    halReader.errorResponseRR?.getValue("message") as? String
                } catch (re: RepresentationException) {
                    "Got server code: ${halReader.responseCode}"
                }
                Log.w(TAG, "Got code forbidden: $errorMessage")
                // The dialog is posted to the UI thread because this runs inside doInBackground.
                runOnUiThread(
                    DialogOrLicenseRunnable(
                        1,
                        this@LoginActivity,
                        errorMessage ?: ""
                    )
                )
                return true
            }
            return false
        }

        /**
         * A cancel(false) from finish ends here instead of in onPostExecute, clearing the guard
         * and hiding the progress view.
         */
        override fun onCancelled() {
            userLoginTask = null
            showProgress(false)
        }

        /**
         * Runs on the UI thread; clearing userLoginTask first lets attemptLogin run again whatever
         * the result.
         */
        override fun onPostExecute(success: Boolean) {
            userLoginTask = null
            showProgress(false)
            if (success) {
                // Success clears EPG data, marks the shared view model as logged in and closes
                // with RESULT_OK.
                setResult(Activity.RESULT_OK)
                EPGService.runClearAllData(mContext)
                appViewModel.isLoggedIn = true
                finish()
            } else {
                val fieldToSetFocus: EditText
                if (serviceRequired) {
                    mUsernameView.error =
                        StringService.getText(this@LoginActivity, R.string.error_service_required)
                    fieldToSetFocus = mUsernameView
                } else {
                    // A 401 from the authentication post shows the server's message on the
                    // password field, or a generic text when there is none.
                    if (halReader.responseCode == 401) {
                        val message = halReader.errorResponseRR?.getValue("message") as? String
                        if (message != null) {
                            mPasswordView.error = message
                        } else {
                            mPasswordView.error = StringService.getText(
                                this@LoginActivity,
                                R.string.login_invalid_username_or_password
                            )
                        }
                        fieldToSetFocus = mPasswordView
                    } else {
                        // An SSL handshake failure gets a centred long toast; other exceptions
                        // fall through to the code checks.
                        if (halReader.hasException()) {
                            val e = halReader.lastException
                            if (e is SSLHandshakeException) {
                                val toast = Toast.makeText(
                                    mContext,
                                    StringService.getText(this@LoginActivity, R.string.error_ssl_exception),
                                    Toast.LENGTH_LONG
                                )
                                toast.setGravity(Gravity.CENTER, 0, 0)
                                toast.show()
                                return
                            }
                        }
                        // A 200 here means a later step failed without setting serviceRequired,
                        // for example the profile lookup or a 403 dialog, so only a log line is
                        // written.
                        if (halReader.responseCode == 200) {
                            Log.e(TAG, getString(R.string.unhandled_login_failure))
                            return
                        } else {
                            // Any other code, including a failed root fetch, is reported as no
                            // network connection.
                            val toast = Toast.makeText(
                                mContext,
                                StringService.getText(
                                    this@LoginActivity,
                                    R.string.error_no_network_connection
                                ),
                                Toast.LENGTH_SHORT
                            )
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                            return
                        }
                    }
                }
                // Reached only for the serviceRequired and 401 cases, since the other branches
                // return after their toast or log.
                fieldToSetFocus.requestFocus()
            }
        }
    }

    override fun finish() {
        // cancel(false) lets a running doInBackground finish, but its end goes to onCancelled
        // instead of onPostExecute.
        userLoginTask?.cancel(false)
        super.finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.login, menu)
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Play/pause or play keys on a remote count as developer-mode taps; other keys get the
        // default handling.
        val isPlayPause = keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
        var handled = false
        if (isPlayPause) {
            toggleDeveloperMode()
            handled = true
        }
        return handled || super.onKeyDown(keyCode, event)
    }
}
