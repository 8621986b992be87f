/*
 * Shows a dialog with a title, a description, a text input, an OK button and an optional voucher
 * button. Chained setters configure it before it is displayed. The setters only store values in
 * fields, and onCreateView reads them once when it inflates the layout, so later calls do not
 * change views that already exist. Button clicks go to listener objects that receive this
 * fragment, and cancelling reports RESULT_CANCELED to the target fragment.
 */
package fi.lanrovia.hbx.api.client.tv.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.ui.listeners2.LoginOrOverflowClickListener
import app.ui.listeners2.PinDialogClickListener
import fi.lanrovia.hbx.api.client.R

class PinDialogFragment : DialogFragment() {

    lateinit var titleView: TextView
    lateinit var descriptionView: TextView
    lateinit var passwordEditText: EditText
    lateinit var okButton: Button

    /**
     * Read only in onCreateView; while false the voucher button is GONE.
     */
    private var voucherEnabled = false

    lateinit var voucherButton: Button


    private var title = ""
    private var description = ""

    private var hideInput = true
    var pinMode = KEY_PIN

    /**
     * Each setter returns this so calls chain, e.g.
     * PinDialogFragment().setTitle(t).setHideInput(false).enableVoucher(true), and all of them
     * must run before the view is created.
     */
    fun enableVoucher(enableVoucher: Boolean): PinDialogFragment {
        this.voucherEnabled = enableVoucher
        return this
    }

    override fun onCancel(dialog: DialogInterface) {
        // Needs a target fragment and request code set on this fragment, because the !! throws
        // when there is none. The cancel result carries no data Intent.
        targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, null)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        // Removes the window title bar, since titleView shows the title instead. This is done here
        // because a window feature must be requested before the dialog's content is set.
        window?.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_pin_dialog, container, false) as ViewGroup

        okButton = rootView.findViewById(R.id.pin_dialog_button_ok)
        // Both listeners receive this fragment and the number 1; what they do with them lives in
        // their own classes.
        okButton.setOnClickListener(PinDialogClickListener(this, 1))

        voucherButton = rootView.findViewById(R.id.pin_dialog_button_voucher)
        voucherButton.setOnClickListener(LoginOrOverflowClickListener(this, 1))

        passwordEditText = rootView.findViewById(R.id.pin_dialog_input)
        titleView = rootView.findViewById(R.id.pin_dialog_title)
        descriptionView = rootView.findViewById(R.id.pin_dialog_title_sub)

        titleView.text = title
        descriptionView.text = description
        // With hideInput true (the default), the text class is combined with the password
        // variation so typed characters are masked; false gives plain visible text.
        passwordEditText.inputType = if(hideInput) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_CLASS_TEXT

        voucherButton.visibility = if(!voucherEnabled) View.GONE else View.VISIBLE


        return rootView
    }

    fun setDescription(description: String): PinDialogFragment {
        this.description = description
        return this
    }

    fun setHideInput(hideInput: Boolean): PinDialogFragment {
        this.hideInput = hideInput
        return this
    }

    fun setTitle(title: String): PinDialogFragment {
        this.title = title
        return this
    }

    companion object {
        const val KEY_PIN = "pin"
        const val KEY_VOUCHER_CODE = "voucherCode"
    }
}
