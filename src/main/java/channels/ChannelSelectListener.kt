package channels

import androidx.appcompat.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.preference.PreferenceManager
import fi.lanrovia.hbx.api.app.LanroviaMobileApplication
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.ui.LoginActivity
import fi.lanrovia.naszawizja.R

/**
 * Click listener of the login screen's developer option; [kind] 1 changes the server URL.
 */
class ChannelSelectListener(
    val target: Any,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val activity = target as LoginActivity
        val input = EditText(activity)
        input.setText(HttpClientHelper.getServerUrl())
        AlertDialog.Builder(activity)
            .setTitle((v as? TextView)?.text)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                // An empty URL drops the stored one, so the built-in service URL is used again.
                val key = activity.getString(R.string.server_preference_key)
                val url = input.text.toString().trim()
                PreferenceManager.getDefaultSharedPreferences(activity).edit().apply {
                    if (url.isEmpty()) remove(key) else putString(key, url)
                }.apply()
                // The server URL is a single of the debug module, so reloading it reads the new one.
                (activity.application as LanroviaMobileApplication).reloadDebugModule()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
