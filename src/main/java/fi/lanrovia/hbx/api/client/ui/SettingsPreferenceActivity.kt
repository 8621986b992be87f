/*
 * Settings screen that puts a SettingsPreferenceFragment into the settings_preference container
 * and offers a logout button that signs the user out and closes the activity; it loads no data of
 * its own.
 */
package fi.lanrovia.hbx.api.client.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

class SettingsPreferenceActivity : DataAccessActivity(), View.OnClickListener {

    override fun onClick(v: View) {
        if (v.id == R.id.button_logout) {
            signOut()
            finish()
        }
    }

    override fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.settings_preference_activity)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }

        findViewById<TextView>(R.id.button_logout).run {
            setOnClickListener(this@SettingsPreferenceActivity)
        }

        // A new fragment is made on every onCreate, and replace swaps it in for any fragment
        // already in the container.
        val settingsPreferenceFragment = SettingsPreferenceFragment()

        supportFragmentManager.run {
            beginTransaction()
                    .replace(R.id.settings_preference, settingsPreferenceFragment)
                    .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        setCurrentScreenName("Settings")
    }
}
