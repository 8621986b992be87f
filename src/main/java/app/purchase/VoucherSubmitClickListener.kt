/*
 * Handles the rent button of the voucher prompt built by VoucherPromptListener: an empty code
 * shows a centred error toast and leaves the dialog open, while any other code is put into the
 * purchase form, which is then posted on AsyncTask's thread pool.
 */
package app.purchase

import android.content.Context
import android.os.AsyncTask
import android.view.Gravity
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText

import com.google.common.base.Strings

import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.forms.PurchaseIntentForm
import fi.lanrovia.hbx.api.hal.tasks.PostFormAsyncHalContentTask
import fi.lanrovia.naszawizja.R

class VoucherSubmitClickListener(
    val input: AppCompatEditText,
    val activity: MovieDetailActivity,
    val purchaseForm: PurchaseIntentForm,
    val dialog: AlertDialog,
) : View.OnClickListener {
    override fun onClick(v: View) {
        val voucherCode = input.text.toString()
        // Only an empty string is refused; a code made of spaces passes unchanged, as nothing is
        // trimmed.
        if (Strings.isNullOrEmpty(voucherCode)) {
            val errorToast =
                Toast.makeText(
                    activity,
                    StringService.getText(
                        activity.context,
                        R.string.error_invalid_voucher_code,
                    ),
                    Toast.LENGTH_SHORT,
                )
            errorToast.setGravity(Gravity.CENTER, 0, 0)
            errorToast.show()
        } else {
            // store the entered voucher code in the form
            purchaseForm.setVoucherCode(voucherCode)
            purchaseForm.setSelectedProduct(0)

            // continue with purchase process and submit the form
            PostFormAsyncHalContentTask(activity as Context, R.id.async_task_purchase_form_submit)
                .executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    purchaseForm,
                )
            // The dialog is not dismissed here; it is saved in MovieDetailActivity's static field
            // instead.
            MovieDetailActivity.mPurchaseDialog = dialog
        }
    }
}
