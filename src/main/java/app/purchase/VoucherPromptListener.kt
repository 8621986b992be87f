/*
 * Replaces the clicked dialog with a voucher-code prompt: it cancels that dialog, builds an
 * AlertDialog showing the first product's price and a text field, and wires its rent button to
 * VoucherSubmitClickListener, which checks the code and submits the purchase form.
 */
package app.purchase

import android.content.DialogInterface
import android.text.InputType
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText

import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.Product
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.datastructures.forms.PurchaseIntentForm
import fi.lanrovia.naszawizja.R

class VoucherPromptListener internal constructor(
    val activity: MovieDetailActivity,
    val vodMedia: VodMedia,
    val purchaseForm: PurchaseIntentForm,
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialogInterface: DialogInterface,
        w: Int,
    ) {
        dialogInterface.cancel()

        val alertBuilder = AlertDialog.Builder(activity)
        alertBuilder.setTitle(StringService.getText(activity, R.string.title_voucher_dialog))
        // The price shown is always that of products[0], the same index the submit listener
        // selects; an empty product list throws here.
        alertBuilder.setMessage(
            StringService.getText(activity, R.string.title_sub_voucher_dialog) +
                "\n" +
                (vodMedia.products[0] as Product).formattedPrice,
        )

        val input = AppCompatEditText(alertBuilder.context)
        input.inputType = InputType.TYPE_CLASS_TEXT
        input.hint = activity.getString(R.string.title_voucher_dialog)
        alertBuilder.setView(input)

        alertBuilder.setPositiveButton(
            StringService.getText(activity, R.string.general_rent_vod),
            null,
        )
        alertBuilder.setNegativeButton(
            StringService.getText(activity, R.string.general_cancel),
            CancelClickListener(),
        )
        val dialog = alertBuilder.show()
        // The custom view container can be missing, so padding is applied only when it is found,
        // and on the left and right sides only.
        val alertContent = dialog.findViewById<View>(android.R.id.custom)
        if (alertContent is View) {
            alertContent.setPadding(
                activity.resources.getDimensionPixelSize(R.dimen.alert_dialog_text_padding),
                0,
                activity.resources.getDimensionPixelSize(R.dimen.alert_dialog_text_padding),
                0,
            )
        }
        // getButton only works once show has run; replacing the button's own click listener keeps
        // the dialog open after an empty code, where AlertDialog's built-in handler would dismiss
        // it.
        val rentButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        rentButton.setOnClickListener(VoucherSubmitClickListener(input, activity, purchaseForm, dialog))
    }
}
