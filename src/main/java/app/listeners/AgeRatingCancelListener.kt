/*
 * When the age-rating dialog is cancelled, this rebuilds the ageRating list preference from the
 * stored maximum age rating in the current parental-control state. If no parental-control value is
 * loaded, it does nothing.
 */
package app.listeners

import android.content.DialogInterface
import fi.lanrovia.hbx.api.client.ui.SettingsPreferenceFragment
import fi.lanrovia.hbx.api.hal.datastructures.ParentalControl

class AgeRatingCancelListener(
    private val fragment: SettingsPreferenceFragment,
): DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        val pc: ParentalControl? = fragment.viewModel.parentalControlStateFlow.value
        pc?.let { fragment.setupListPreference(
            fragment.viewModel.ageRatingOptions,
            "ageRating",
            it.maxAgeRating) }
    }
}
