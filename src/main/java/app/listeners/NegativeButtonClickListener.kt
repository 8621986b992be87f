package app.listeners

import android.content.DialogInterface

class NegativeButtonClickListener : DialogInterface.OnClickListener {
    /**
     * Cancels the dialog, so its cancel listener runs just as for back or an outside tap.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
    }
}
