/*
 * Runs a HAL-backed paginated grid whose subclasses supply only createQuery, presenters and click
 * listeners. On creation it starts loader 0, which reads the service root and follows the media
 * link, unless an unlock-form link argument is present; in that case loader 1 first fetches an
 * AuthIntentForm. A PIN returned to onActivityResult under request 1 is written into that form and
 * posted by loader 2. A 200 reply then starts loader 0, and any other reply shows an error toast
 * and finishes the activity. When loader 0 yields a query-form link, a PaginatedQueryFragment is
 * attached with this fragment as its delegate, and its adapter becomes the grid adapter.
 */
package fi.lanrovia.hbx.api.client.tv.view.grid

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.view.main.PaginatedQueryFragment
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.forms.AuthIntentForm
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.transform.GenericTransformFactory
import fi.lanrovia.hbx.api.hal.transform.Transform

import app.ui.listeners.DelayedActionRunnable
import app.ui.listeners.DelayedRetryRunnable
import app.ui.listeners.PageLoadRunnable

abstract class PaginatedGridFragment : AbstractGridFragment(), LoaderManager.LoaderCallbacks<HalResponse<*>?>, PaginatedQueryFragment.Delegate {

    /**
     * Replaced every time loader 0 finishes, and the previous instance is detached first, so no
     * more than one is attached at a time.
     */
    private var queryFragment: PaginatedQueryFragment? = null
    /**
     * Makes onPageLoaded post its delayed action only for the first page; onCreate resets it.
     */
    private var firstPageLoaded = false
    /**
     * Query-form link read from the media resource; it stays null until loader 0 delivers, and
     * subclasses use its href as the query path.
     */
    var mediaQueryLink: Link? = null
        private set
    /**
     * Read from the arguments under KEY_BUCKET_LINK, or null when there are no arguments.
     */
    var bucketLink: String? = null
        private set
    /**
     * When non-null, the unlock flow (loaders 1 and 2) runs before the media load, and onDestroy
     * clears the elevated tokens.
     */
    private var unlockFormLink: String? = null
    /**
     * Set from loader 1's result, then given the PIN before loader 2 posts it as the request body.
     */
    private var authForm: AuthIntentForm? = null
    /**
     * Handler() with no argument binds to the looper of the thread that constructs the fragment,
     * and every runnable in this class is posted through it.
     */
    private val handler = Handler()

    /**
     * Loader 0 reads the service root and opens the link named "xrtv:" plus the hal_media string.
     * Loader 1 GETs the form at unlockFormLink, loader 2 POSTs authForm, and any other id throws.
     */
    override fun onCreateLoader(loaderId: Int, args: Bundle?): HalLoader {
        return when (loaderId) {
            0 -> {
                HalRequest.builder<ReadableRepresentation>()
                        .path(HttpClientHelper.getServiceUrl(requireContext()))
                        .transform(Transform.TRANSFORM_NOOP)
                        .then(HalRequest.thenOpenLinkByName("xrtv:" + getString(R.string.hal_media)))
                        .build()
                        .toLoader(activity)
            }
            1 -> {
                return HalRequest
                        .builder<AuthIntentForm>()
                        .method(HalRequest.Method.GET)
                        .path(unlockFormLink)
                        .transform(GenericTransformFactory(requireActivity()).getTransformForClass(AuthIntentForm::class.java))
                        .build()
                        .toLoader(activity)
            }
            2 -> {
                return HalRequest
                        .builder<ReadableRepresentation>()
                        .method(HalRequest.Method.POST)
                        .body(authForm)
                        .transform(Transform.TRANSFORM_NOOP).build().toLoader(activity)
            }
            else -> throw IllegalArgumentException("No loader with id $loaderId specified.")
        }
    }

    override val maxItems: Int
        get() = -1

    /**
     * Subclasses pass this as the limit of every page request.
     */
    override val pageSize: Int
        get() = 32

    /**
     * Invalidates the search result / page when needed
     */
    fun invalidate() {
        queryFragment?.invalidate()
    }

    /**
     * Only request code 1 is handled. Any result other than RESULT_OK finishes the activity. An OK
     * result without a "pin" extra only logs an error, so no loader starts and the grid gets no
     * content.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    var pin: String? = null
                    if (data != null) {
                        pin = data.getStringExtra("pin")
                        if (pin != null) {
                            authForm?.setLockCode(pin)
                            LoaderManager.getInstance(this).initLoader(2, null, this)
                        }
                    }
                    if (pin == null) {
                        Log.e(TAG, "pin was not set")
                    }
                } else {
                    requireActivity().finish()
                }
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mediaQueryLink = null
        firstPageLoaded = false
        // arguments is checked for null before it is read, so both links end up null when the
        // fragment has no arguments.
        bucketLink = if (arguments != null) arguments!!.getString(KEY_BUCKET_LINK) else null
        unlockFormLink = if (arguments != null) arguments!!.getString(KEY_UNLOCK_FORM_LINK) else null
        // The media load waits for a successful unlock when an unlock-form link was given.
        if (unlockFormLink == null) {
            LoaderManager.getInstance(this).initLoader(0, null, this)
        } else {
            LoaderManager.getInstance(this).initLoader(1, null, this)
        }
    }

    override fun onDestroy() {
        if (unlockFormLink != null) {
            HalReader.clearElevatedAuthTokens()
        }
        super.onDestroy()
    }

    override fun onLoadFinished(loader: Loader<HalResponse<*>?>, data: HalResponse<*>?) {
        when (loader.id) {
            0 -> {
                // An empty or failed root response builds no grid; a retry runnable is posted to
                // run after 500 ms.
                if (data == null || data.body == null) {
                    handler.postDelayed(DelayedRetryRunnable(this, 2), 500)
                    return
                }
                val apiBody = data.body as ReadableRepresentation
                mediaQueryLink = apiBody.getLinkByRel(requireContext().getString(R.string.xrtv_query_form))
                // The old query fragment is removed before a new one is attached, so a repeated
                // loader 0 result leaves only one attached.
                if (queryFragment != null) {
                    queryFragment!!.removeFrom(this)
                }
                // With no query-form link, no query fragment is made and the adapter is left
                // unchanged.
                if (mediaQueryLink != null) {
                    queryFragment = PaginatedQueryFragment()
                            .setDelegate(this)
                            .addTo(this)
                    adapter = queryFragment!!.getAdapter()
                    queryFragment?.load()
                }
            }
            1 -> {
                if (data == null || data.body == null) {
                    return
                }
                authForm = data.body as AuthIntentForm
                // The form is handled by a posted runnable instead of inline inside the loader
                // callback.
                handler.post(PageLoadRunnable(this, 3))
            }
            2 -> {
                if (data == null) {
                    return
                }
                // Only status 200 counts as an accepted PIN. For example, a 401 or 500 reply shows
                // the wrong-lock-code toast and closes the activity.
                if (data.responseCode == 200) {
                    LoaderManager.getInstance(this).initLoader(0, null, this)
                } else {
                    val text = StringService.getText(activity, R.string.error_wrong_lock_code)
                    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
                    requireActivity().finish()
                }
            }
            else -> {
            }
        }
    }

    override fun onLoaderReset(loader: Loader<HalResponse<*>?>) {
        // Do nothing as this is not needed.
    }

    override fun onPause() {
        if (queryFragment != null) {
            val activity = activity
            // The query fragment is removed only when the activity is gone or finishing, so an
            // ordinary pause keeps the pages already loaded.
            if (activity == null || activity.isFinishing) {
                queryFragment!!.removeFrom(this)
            }
        }
        super.onPause()
    }

    /**
     * The first call posts the delayed action after 500 ms, and later pages post nothing.
     */
    override fun onPageLoaded(loadedPage: Int) {
        if (!firstPageLoaded) {
            handler.postDelayed(DelayedActionRunnable(this, 0), 500)
        }
        firstPageLoaded = true
    }

    companion object {
        val TAG: String = PaginatedGridFragment::class.java.simpleName
        const val KEY_BUCKET_LINK = "bucketLink"
        const val KEY_UNLOCK_FORM_LINK = "unlockFormLink"
    }
}
