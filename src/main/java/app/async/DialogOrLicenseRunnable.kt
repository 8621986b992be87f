/*
 * Runs one of two actions chosen by kind. Kind 0 treats target as an OfflineLicenseHelper and
 * payload as a SettableFuture, releases the helper and reports the outcome through the future. Any
 * other kind treats target as the login activity and payload as a message, and shows that message
 * in a dialog whose OK button is handled by LoginExitClickListener. If kind does not match the
 * argument types, the cast throws ClassCastException.
 */
package app.async

import androidx.appcompat.app.AlertDialog
import app.login.LoginExitClickListener
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.common.util.concurrent.SettableFuture
import fi.lanrovia.hbx.api.hal.ui.LoginActivity

// Runnable that either releases an offline license helper and completes a future,
// or shows a message dialog on the login screen, selected by [kind].
class DialogOrLicenseRunnable(
    private val kind: Int,
    private val target: Any,
    private val payload: Any,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val offlineLicenseHelper = target as OfflineLicenseHelper
                val future = payload as SettableFuture<Unit?>
                    // Any Throwable from release goes into the future instead of escaping run, so
                    // whoever waits on the future gets either null or that failure.
                    try {
                        offlineLicenseHelper.release()
                        future.set(null)
                    } catch (e: Throwable) {
                        future.setException(e)
                    }
            }
            else -> {
                val loginActivity = target as LoginActivity
                val exceptionMessage = payload as String
                run {
                    AlertDialog.Builder(loginActivity.mContext)
                        .setMessage(exceptionMessage)
                        .setPositiveButton(android.R.string.ok, LoginExitClickListener(loginActivity))
                        .create()
                        .show()
                }
            }
        }
    }
}
