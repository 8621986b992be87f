/*
 * Reacts to settings changes by preference key. Subtitle and audio keys rebuild an ordered list
 * from the primary and secondary values and store it through the view model. subtitlesEnabled
 * stores the flag. ageRating asks for the lock code before a new rating is stored.
 * clientUiLanguage saves the language, sets the current locale and restarts the app from its
 * launch intent. Any other key is ignored.
 */
package app.listeners

import android.content.SharedPreferences
import android.content.Intent
import android.os.Build
import android.text.InputType
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.FragmentActivity
import fi.lanrovia.hbx.api.client.ui.SettingsPreferenceFragment
import fi.lanrovia.hbx.api.client.util.LocaleHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ParentalControl
import fi.lanrovia.naszawizja.R
import java.util.Locale

class SettingsPreferenceChangeListener(
    private val target: SettingsPreferenceFragment,
    private val sharedPreferences: SharedPreferences,
    private val activity: FragmentActivity,
): SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        when (key) {
            "subtitlesPrimary", "subtitlesSecondary" -> {
                // Primary goes before secondary, and missing or empty values are dropped. So
                // primary "en" with secondary "" stores [en], and two empty values store an empty
                // list.
                val prefOrder = ArrayList<String>()
                listOfNotNull(
                    prefs!!.getString("subtitlesPrimary", null),
                    prefs.getString("subtitlesSecondary", null),
                ).filter { it.isNotEmpty() }.forEach {
                    prefOrder.add(it)
                }

                target.viewModel.storePreferredSubtitles(prefOrder)
            }
            "subtitlesEnabled" -> {
                val enabled = prefs!!.getBoolean("subtitlesEnabled", false)
                target.viewModel.storeSubtitlesEnabledSelection(enabled)
            }
            "audioPrimary", "audioSecondary" -> {
                // Same ordering and filtering as for subtitles, but the result is stored as the
                // audio preference.
                val prefOrder = ArrayList<String>()
                listOfNotNull(
                    prefs!!.getString("audioPrimary", null),
                    prefs.getString("audioSecondary", null),
                ).filter { it.isNotEmpty() }.forEach {
                    prefOrder.add(it)
                }
                target.viewModel.storePreferredAudio(prefOrder)
            }
            "ageRating" -> {
                // If the selection is null, the dialog is skipped entirely.
                val selection = prefs!!.getString("ageRating", null)
                selection?.let {
                    val pc: ParentalControl? = target.viewModel.parentalControlStateFlow.value
                    pc.let {
                        // Reselecting the rating that is already stored needs no code, so the
                        // handler returns early. With no parental-control state loaded, the
                        // comparison is false and the dialog is shown.
                        if (it?.maxAgeRating.equals(selection)) {
                            return
                        }
                    }

                    val alertDialog = AlertDialog.Builder(target.requireContext())
                    alertDialog.setTitle(
                        StringService.getText(
                            target.requireContext(),
                            R.string.title_lock_code_dialog
                        )
                    )
                    alertDialog.setMessage(
                        StringService.getText(
                            target.requireContext(),
                            R.string.title_sub_lock_code_dialog
                        )
                    )
                    val input = AppCompatEditText(alertDialog.context).apply {
                        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        hint = target.getString(R.string.title_lock_code_dialog)
                    }
                    alertDialog.setView(input)
                    // OK passes the field and the chosen rating to PinCodeConfirmListener, which
                    // stores them only when some code was typed.
                    alertDialog.setPositiveButton(
                        StringService.getText(
                            target.requireContext(),
                            R.string.general_ok
                        ),
                        PinCodeConfirmListener(input, target, selection),
                    )
                    alertDialog.setNegativeButton(
                        StringService.getText(
                            target.requireContext(),
                            R.string.general_cancel,
                        ),
                        NegativeButtonClickListener()
                    )
                    // Cancelling the dialog resets the list preference to the stored rating
                    // through AgeRatingCancelListener.
                    alertDialog.setOnCancelListener(
                        AgeRatingCancelListener(target)
                    )
                    val dialog = alertDialog.show()
                    // findViewById runs after show(), once the dialog has been built. If the
                    // lookup returns null, padding is skipped. Otherwise left and right get the
                    // same padding and top and bottom are set to zero.
                    val alertTextView = dialog.findViewById<View>(R.id.custom)
                    alertTextView?.setPadding(target.resources.getDimensionPixelSize(
                        R.dimen.alert_dialog_text_padding
                    ), 0,
                        target.resources.getDimensionPixelSize(
                            R.dimen.alert_dialog_text_padding
                        ), 0)
                }
            }
            "clientUiLanguage" -> {
                prefs!!.getString("clientUiLanguage", null)?.let {
                    // Runs only while the fragment has a context, because requireActivity and
                    // startActivity below depend on it.
                    if (target.context != null) {
                        val editor = sharedPreferences.edit()
                        editor.putString("clientUiLanguage", it)
                        editor.apply()
                        LocaleHelper.currentLocale = Locale(it)
                        // If the package has no launch intent, nothing restarts, but the language
                        // and locale have already been updated.
                        activity.packageManager.getLaunchIntentForPackage(activity.packageName)?.let { intent ->
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                target.requireActivity().finishAffinity()
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            target.startActivity(intent)
                        }
                    }
                }
                // This line is logged for every clientUiLanguage change, including a null value or
                // a missing context.
                Log.i(SettingsPreferenceFragment.logTag, "onSharedPreferenceChanged: ")
            }
        }
    }
}
