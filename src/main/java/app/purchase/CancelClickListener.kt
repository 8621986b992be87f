package app.purchase

import android.content.DialogInterface

/**
 * Cancel button of the PIN and voucher dialogs: closes the dialog without a purchase.
 */
class CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.cancel()
    }
}
