/*
 * Handles the OK button of the lock-code dialog. An empty entry shows a short centred error toast
 * and nothing is stored. Otherwise the chosen age rating and the typed code go to the view model
 * together.
 */
package app.listeners

import android.content.DialogInterface
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import com.google.common.base.Strings
import fi.lanrovia.hbx.api.client.ui.SettingsPreferenceFragment
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.naszawizja.R

class PinCodeConfirmListener(
    private val input: AppCompatEditText,
    private val fragment: SettingsPreferenceFragment,
    private val selection: String,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val pinCode = input.text.toString()
        // Only null or empty text is rejected; a code made of spaces counts as input.
        if (Strings.isNullOrEmpty(pinCode)) {
            val toast = Toast.makeText(fragment.requireContext(),
                StringService.getText(fragment.context, R.string.error_wrong_pin_code),
                Toast.LENGTH_SHORT,
            )
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        } else {
            // This listener does no PIN check of its own; it only forwards the text with the
            // selection.
            fragment.viewModel
                .storeMaxAgeRatingSelection(
                    selection, pinCode,
                )
        }
    }
}
