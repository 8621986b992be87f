/*
 * Shows the detail screen for one media item, reading the item link from the launching intent and
 * loading it through MediaLinkLoadTask once the activity is resumed. Clicks on the detail
 * fragment's controls lead to playback, trailer playback, or a purchase flow that fetches a HAL
 * purchase form and opens a PIN dialog. Finished PIN or voucher tasks return through
 * onAsyncHALContentTaskDone. That method either dismisses the shared purchase dialog or shows an
 * error toast, then reloads the stored media link so the screen shows the new state.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.lifecycleScope

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import com.theoryinpractise.halbuilder.api.RepresentationException

import app.purchase.CancelClickListener
import app.purchase.MediaLinkLoadTask
import app.purchase.PinSubmitClickListener
import app.purchase.VoucherPromptListener

import fi.lanrovia.hbx.api.app.APIState
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.datastructures.forms.PurchaseIntentForm
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.mediaplayer.createPlaybackIntent
import fi.lanrovia.hbx.api.mediaplayer.createTrailerPlaybackIntent

class MovieDetailActivity : DataAccessActivity(),
    MediaDetailFragment.MediaDetailControlsCallbacks {
    private lateinit var itemDetailContainer: ViewGroup
    internal lateinit var mImageFetcher: ImageFetcher
    internal lateinit var mBackdropImageFetcher: ImageFetcher

    private var mediaLink: String? = null
    var vodMedia: VodMedia? = null
    private var paused = false

    override fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate so the setting is in place when the window is set up.
        // When the detail is shown as a dialog rather than a full activity, tapping outside it
        // closes the activity.
        if (!resources.getBoolean(R.bool.detail_dialog_as_full_activity)) {
            setFinishOnTouchOutside(true)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_detail)
        itemDetailContainer = findViewById(R.id.item_detail_container)
        val width =
            resources.getDimensionPixelSize(R.dimen.image_thumbnail_width)
        // Thumbnails keep a 4:5 aspect ratio. For example, a width of 200 px gives a height of 250
        // px.
        mImageFetcher = ImageFetcherHelper.getImageFetcher(this, width, (width * 1.25f).toInt())
        mBackdropImageFetcher = ImageFetcherHelper.getImageFetcher(this, 0, 0)
        // If there are no extras at all, no load starts and the activity stays open. If the extras
        // are present but hold no link, the activity finishes.
        val extras = intent.extras
        if (extras != null) {
            mediaLink = extras.getString(ARG_ITEM_LINK)
            if (mediaLink != null) {
                // launchWhenResumed holds the load until the activity reaches the resumed state.
                // The load therefore never runs against a stopped screen.
                lifecycleScope.launchWhenResumed(MediaLinkLoadTask(this, mediaLink!!))
            } else {
                Log.w(TAG, "Media link was null")
                finish()
            }
        }
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onAsyncHALContentTaskDone(
            taskID: Int,
            result: ReadableRepresentationAdapter?,
            response: HalResponse<ReadableRepresentation>
    ): Boolean {
        // The superclass always sees the result first. This method then returns false when there
        // is no body or the activity is finishing or destroyed, and it skips the toast and the
        // reload.
        super.onAsyncHALContentTaskDone(taskID, result, response)
        val data = response.body
        if (data == null || isFinishing || isDestroyed) return false
        // Task ID 4 and the purchase-form submit task share this handling. Any other task ID falls
        // through and only returns true.
        if (4 == taskID || R.id.async_task_purchase_form_submit == taskID) {
            val code = getTaskObjectForId(taskID)?.lastResponseCode
            // Each response code takes one branch. A 201 dismisses the purchase dialog. A 400
            // shows the server's own message. Any other code, or no code, first picks a fallback
            // text and then tries to replace it with the server message.
            if (code != null && code == 201) {
                if (mPurchaseDialog != null) {
                    mPurchaseDialog!!.dismiss()
                }
            } else if (code == null || code != 400) {
                // The fallback depends on the task: ID 4 gets the wrong-PIN text, the submit task
                // gets the invalid-voucher text, and the login text stays only if neither matches.
                var msg = getString(R.string.login_invalid_username_or_password)
                if (4 == taskID) {
                    msg = getString(R.string.error_wrong_pin_code)
                } else if (R.id.async_task_purchase_form_submit == taskID) {
                    msg = getString(R.string.error_invalid_voucher_code)
                }
                // getValue can throw RepresentationException. If either lookup throws, msg keeps
                // the fallback chosen above and the exception is only logged.
                try {
                    var logRef = data.getValue("logref")
                    if (logRef is String) {
                        logRef = logRef as String?
                    }
                    msg = data.getValue("message") as String
                } catch (e: RepresentationException) {
                    Log.w(TAG, "Representation exception: ${e.message}")
                }
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            } else {
                try {
                    var logRef = data.getValue("logref")
                    if (logRef is String) {
                        logRef = logRef
                    }
                    Toast.makeText(this, data.getValue("message") as String, Toast.LENGTH_LONG).show()
                } catch (e: RepresentationException) {
                    Log.w(TAG, "Representation exception: ${e.message}")
                }
            }
            // The item is reloaded after every outcome, including success, so the detail views
            // pick up the new purchase or entitlement state.
            if (mediaLink != null) {
                lifecycleScope.launchWhenResumed(MediaLinkLoadTask(this, mediaLink!!))
            }
        }
        return true
    }

    override fun onMediaControlsClick(v: View, media: Media) {
        // Only VodMedia carries the purchase form and product data used below. Any other media
        // type is logged and ignored.
        if (media !is VodMedia) {
            Log.w(TAG, "Invalid object type: ${media.javaClass}")
            return
        }
        when (v.id) {
            R.id.button_buy -> {
                lifecycleScope.launchWhenResumed {
                    getPurchaseForm(media)
                }
            }
            R.id.button_watch -> lifecycleScope.createPlaybackIntent(playbackStarter, media)
            R.id.button_watch_trailer -> lifecycleScope.createTrailerPlaybackIntent(playbackStarter,
                media
            )
        }
    }

    /**
     * Nothing is shown unless the media has a purchase-form link, checkOK reports
     * APIState.Success, and the response has a representation to build PurchaseIntentForm from.
     * Each missing step ends the method silently.
     */
    private suspend fun getPurchaseForm(
        media: VodMedia
    ) {
        val href = media.purchaseFormLink?.href
        if (href == null) return
        val response: HalAPI.QueryData =
            HalAPI.getHal(this, arrayOf(href))
        val okResponse = if (appViewModel.checkOK(response) is APIState.Success) {
            response
        } else {
            null
        }
        if (okResponse != null) {
            val responseRR = okResponse.responseRR
            val form =
                if (responseRR != null) PurchaseIntentForm(responseRR) else null

            if (form != null) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(StringService.getText(this, R.string.title_pin_dialog))
                // The price comes from the first product of the media.
                builder.setMessage(StringService.getText(this, R.string.title_sub_purchase_dialog) + "\n" + media.products.get(0).formattedPrice)
                val input =
                    AppCompatEditText(builder.context)
                // numeric PIN entry with hidden digits
                input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                input.hint = getString(R.string.title_pin_dialog)
                builder.setView(input)
                // The positive button gets a null listener here on purpose. Its real listener is
                // attached after show(), so a click does not auto-dismiss the dialog.
                builder.setPositiveButton(
                    StringService.getText(
                        this,
                        R.string.general_rent_vod
                    ), null
                )
                builder.setNegativeButton(
                    StringService.getText(
                        this,
                        R.string.general_cancel
                    ), CancelClickListener()
                )
                // The voucher button appears only when the form offers voucher entry.
                if (form.hasVoucher()) {
                    builder.setNeutralButton(
                        StringService.getText(
                            this,
                            R.string.general_use_voucher
                        ), VoucherPromptListener(this, media, form)
                    )
                }
                val dialog = builder.show()
                // R.id.custom is the panel holding the EditText. It gets horizontal padding only,
                // so the input lines up with the dialog text.
                val customPanel = dialog.findViewById<View>(R.id.custom)
                if (customPanel != null) {
                    customPanel.setPadding(
                        resources.getDimensionPixelSize(R.dimen.alert_dialog_text_padding), 0,
                        resources.getDimensionPixelSize(R.dimen.alert_dialog_text_padding), 0
                    )
                }
                // A listener set directly on the shown button replaces the dialog's
                // dismiss-on-click behavior. PinSubmitClickListener receives the dialog and the
                // input, so it decides when the dialog closes.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    PinSubmitClickListener(
                        input,
                        this,
                        form,
                        dialog
                    )
                )
            }
        }
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            // Leaving through the Up arrow reports RESULT_CANCELED to the caller.
            setResult(Activity.RESULT_CANCELED)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onPause() {
        super.onPause()
        // paused is set here and cleared in onResume. It is true only between a pause and the next
        // resume.
        paused = true
    }

    public override fun onResume() {
        super.onResume()
        if (paused) {
            paused = false
        }
    }

    public override fun onStart() {
        super.onStart()
    }

    public override fun onStop() {
        super.onStop()
    }

    companion object {
        val TAG: String = MovieDetailActivity::class.java.simpleName
        /**
         * This is the intent extra key that onCreate reads for the media link.
         */
        const val ARG_ITEM_LINK = "media_item_link"
        /**
         * The companion holds this, so it is shared by every instance of the activity. A 201
         * result dismisses it when it is non-null.
         */
        var mPurchaseDialog: DialogInterface? = null
    }
}
