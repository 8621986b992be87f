/*
 * Logs a fragment strict-mode violation as an error with its tag, then throws it on whichever
 * thread runs it.
 */
package app.strictmode

import android.util.Log

import androidx.fragment.app.strictmode.Violation

internal class DeathPenaltyRunnable(
    val tag: String?,
    val violation: Violation,
) : Runnable {
    override fun run() {
        Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $tag", violation)
        throw violation
    }
}
