/*
 * Keeps an activity's text in step with runtime locale changes: its base context is wrapped by
 * LocaleHelper, and a receiver for the "strings_changed" broadcast makes the activity recreate
 * itself. The receiver is registered in onCreate and unregistered in onDestroy. A broadcast marks
 * pendingRecreate; the activity recreates at once if resumed, otherwise in its next onResume.
 */
package fi.lanrovia.hbx.api.client.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import fi.lanrovia.hbx.api.client.util.LocaleHelper

/**
 * A base class for all activities which adds support locale
 * changes at runtime.
 */
abstract class BaseAppCompatActivity : AppCompatActivity() {
    companion object {
        val TAG = "BaseAppCompatActivity"
    }

    private inner class LocaleChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            var handled = false

            if (intent != null && intent.action == "strings_changed") {
                handled = true
                // Set before the resumed check so that a broadcast received while paused is
                // remembered and handled by onResume.
                pendingRecreate = true
                if (shouldRecreateOnLocaleChange() && resumed && pendingRecreate) {
                    pendingRecreate = false
                    recreate()
                }
            }

            if (!handled) {
                Log.w(TAG, "unhandled intent (activity=${this@BaseAppCompatActivity::class.java.simpleName} action=${intent?.action ?: "null"})")
            }
        }
    }

    /**
     * When this returns false, pendingRecreate stays set and is checked again on each later
     * onResume.
     */
    open fun shouldRecreateOnLocaleChange(): Boolean {
        return true
    }

    private val localeReceiver = LocaleChangeReceiver()
    private var pendingRecreate = false
    private var resumed = false
    // Light status and navigation bars when the default night mode is off
    open var mSystemUiVisibility = if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
    } else {
        0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and reads the open property, so a subclass override of the
        // flags is what reaches the window.
        window?.decorView?.systemUiVisibility = mSystemUiVisibility
        super.onCreate(savedInstanceState)
        pendingRecreate = false
        resumed = false
        // Paired with the unregister in onDestroy.
        registerReceiver(localeReceiver, IntentFilter("strings_changed"))
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        pendingRecreate = false
        resumed = false
        registerReceiver(localeReceiver, IntentFilter("strings_changed"))
    }

    override fun attachBaseContext(newBase: Context?) {
        // Resource lookups go through the context LocaleHelper builds; a null base is passed on as
        // null.
        super.attachBaseContext(newBase?.let { LocaleHelper.createLocalizedContext(it) })
    }

    override fun onDestroy() {
        unregisterReceiver(localeReceiver)
        super.onDestroy()
    }

    override fun onPause() {
        // Cleared first so that a broadcast arriving while paused only sets pendingRecreate.
        resumed = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Set before the check so that a change deferred while paused triggers recreate here.
        resumed = true
        if (shouldRecreateOnLocaleChange() && resumed && pendingRecreate) {
            pendingRecreate = false
            recreate()
        }
    }
}
