package messages

import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * Runs on the UI thread; [kind] 3 shows the result message of one request as a short toast.
 */
class ShowMessageRunnable(
    val kind: Int,
    val target: Fragment,
    val message: String,
) : Runnable {

    override fun run() {
        when (kind) {
            3 -> target.context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
        }
    }
}
