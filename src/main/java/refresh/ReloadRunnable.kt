package refresh

import androidx.fragment.app.DialogFragment

/**
 * Runs on the UI thread once a recording dialog has saved without errors; [kind] 4 closes the
 * dialog, so the screen below shows the reloaded program data.
 */
class ReloadRunnable(
    val target: DialogFragment,
    val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            4 -> target.dismiss()
        }
    }
}
