// Reads the internal listener of a strict mode policy.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.strictmode

import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation

import com.google.android.exoplayer2.util.NetworkTypeObserver

internal class DispatchRunnable(val kind: Int, val first: Any?, val second: Any?) : Runnable {
    override fun run() {
        // kind 0 expects a strict-mode Policy and a Violation; any other value expects a
        // NetworkTypeObserver and its Listener, and a mismatched pair fails with
        // ClassCastException.
        when (kind) {
            0 -> {
                val policy = this.first as FragmentStrictMode.Policy
                val violation = this.second as Violation
                policy.listener.onViolation(violation)
            }
            else -> {
                val networkTypeObserver = this.first as NetworkTypeObserver
                val listener = this.second as NetworkTypeObserver.Listener
                // The network type is read when run executes, not when the runnable is built.
                listener.onNetworkTypeChanged(networkTypeObserver.networkType)
            }
        }
    }
}
