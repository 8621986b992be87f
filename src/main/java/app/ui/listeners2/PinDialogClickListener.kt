/*
 * On click, reports the PIN dialog's entered text back to its target fragment and then dismisses
 * the dialog.
 */
package app.ui.listeners2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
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
            else -> {
                val dialog = target as PinDialogFragment
                val value = dialog.passwordEditText.getText().toString()

                // Empty input is reported as RESULT_CANCELED with no data. Otherwise the text goes
                // out twice, as an intent extra and as a fragment result, both keyed by pinMode.
                if (value.isEmpty()) {
                    dialog.getTargetFragment()!!.onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_CANCELED, null)
                } else {
                    val result = Intent()
                    result.putExtra(dialog.pinMode, value)

                    val bundle = Bundle()
                    bundle.putString(dialog.pinMode, value)
                    dialog.getParentFragmentManager().setFragmentResult("lock_code_dialog", bundle)

                    dialog.getTargetFragment()!!.onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_OK, result)
                }

                // This runs on both branches, after the result is delivered.
                dialog.dismiss()
            }
        }
    }
}
