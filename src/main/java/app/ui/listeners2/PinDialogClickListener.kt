package app.ui.listeners2

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.exoplayer2.ui.R
import fi.lanrovia.hbx.api.client.tv.view.dialog.PinDialogFragment

/**
 * Click listener shared by several views; [kind] selects the action and [target] is the object it acts on.
 */
class PinDialogClickListener(
    val target: Any,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val overflow = target as com.google.android.exoplayer2.ui.b
                // Runs before the id check, so it also runs for views that start no animation.
                overflow.g()
                val animator: ValueAnimator
                if (v.id == R.id.exo_overflow_show) {
                    animator = overflow.q
                } else {
                    if (v.id != R.id.exo_overflow_hide) {
                        // Clicks from any other view start no animation.
                        return
                    }
                    animator = overflow.r
                }
                animator.start()
            }
            else -> {
                val dialog = target as PinDialogFragment
                val value = dialog.passwordEditText.getText().toString()

                // An empty entry counts as a cancel and carries no data.
                if (value.isEmpty()) {
                    // The !! throws if the dialog was shown without a target fragment.
                    dialog.getTargetFragment()!!.onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_CANCELED, null)
                } else {
                    val result = Intent()
                    result.putExtra(dialog.pinMode, value)

                    val bundle = Bundle()
                    bundle.putString(dialog.pinMode, value)
                    // The code is reported twice, as a fragment result and as an activity result,
                    // both keyed by pinMode.
                    dialog.getParentFragmentManager().setFragmentResult("lock_code_dialog", bundle)

                    dialog.getTargetFragment()!!.onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_OK, result)
                }

                // Dismissed in both branches, after the result is delivered.
                dialog.dismiss()
            }
        }
    }
}
