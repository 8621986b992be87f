/*
 * Shows the TV details screen for one video-on-demand item and drives playback, trailer viewing
 * and rental from it. onCreate sets up the presenters and starts loader 0, which fetches the item.
 * onLoadFinished fills the overview row, its actions and a metadata row, and starts loader 3 for
 * the purchase form when the item has a purchase link. Action clicks go through VodActionListener,
 * which starts loader 1 or 2 for a playback session, launches PlaybackActivity directly, or opens
 * the PIN dialog. The dialog result reaches onActivityResult, which fills the purchase form and
 * starts loader 4; a 201 reply reloads the item through loader 0, so the loader ids and action ids
 * 0 to 2 must stay in step across these methods.
 */
package fi.lanrovia.hbx.api.client.tv.view.details

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper
import androidx.leanback.widget.OnActionClickedListener
import androidx.leanback.widget.SparseArrayObjectAdapter
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.model.PlaybackSession
import fi.lanrovia.hbx.api.client.tv.presenter.RecommendedVodMediaPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.VodDescriptionPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.VodDetailsRowPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.VodLogoPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.VodMetadataRowPresenter
import fi.lanrovia.hbx.api.client.tv.view.dialog.PinDialogFragment
import fi.lanrovia.hbx.api.client.tv.view.playback.PlaybackActivity
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.Product
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import fi.lanrovia.hbx.api.hal.datastructures.forms.PurchaseIntentForm
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.transform.GenericTransformFactory
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory
import fi.lanrovia.hbx.api.hal.transform.Transform
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

class VodDetailsFragment : AbstractDetailsFragment(), LoaderManager.LoaderCallbacks<HalResponse<*>> {

    companion object {
        const val TAG = "VodDetailsFragment"
    }

    /**
     * Holds the overview row at index 0 and the metadata row at index 1. It is initialized only in
     * onCreate, and only when the intent carries a mediaItem extra.
     */
    private lateinit var adapter: ArrayObjectAdapter
    /**
     * Latest item delivered by loader 0. It stays null until the first load finishes, so the
     * action listener checks it and loaders 1 to 3 assert it.
     */
    private var vodMedia: VodMedia? = null
    /**
     * Created on the first load of the item and reused on every later reload, so a reload updates
     * this row instead of adding another one.
     */
    private var overviewRow: DetailsOverviewRow? = null
    /**
     * Action slots keyed by id: 0 is play, 1 is trailer and 2 is rent. These keys match the Action
     * ids that VodActionListener branches on.
     */
    private var actionsAdapter: SparseArrayObjectAdapter? = null
    /**
     * Filled by loader 3, completed in onActivityResult with product, PIN or voucher, and posted
     * by loader 4.
     */
    private var purchaseIntentForm: PurchaseIntentForm? = null
    /**
     * The item's first product, set by loader 3's result and used for the rent action's label and
     * the dialog description.
     */
    private var product: Product? = null

    private lateinit var transformFactory: GenericTransformFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Loaders 1 to 4 use this factory, so it must exist before any of them is started.
        transformFactory = GenericTransformFactory(requireActivity())

        // The item's resource path. When it is absent, no presenter, adapter or loader is set up.
        val mediaItem = requireActivity().intent.getStringExtra("mediaItem")
        mediaItem?.let {
            // Init VodDetailsRowPresenter
            val detailsPresenter = VodDetailsRowPresenter(VodDescriptionPresenter(), VodLogoPresenter())
            detailsPresenter.backgroundColor = ContextCompat.getColor(requireActivity(), R.color.tv_details_background)
            detailsPresenter.actionsBackgroundColor = ContextCompat.getColor(requireActivity(), R.color.tv_details_actions_background)
            detailsPresenter.initialState = FullWidthDetailsOverviewRowPresenter.STATE_HALF
            detailsPresenter.onActionClickedListener = VodActionListener()
            val detailsOverviewSharedElementHelper = FullWidthDetailsOverviewSharedElementHelper()
            // Shares the element named hero with the previous screen during the enter transition.
            detailsOverviewSharedElementHelper.setSharedElementEnterTransition(activity, "hero")
            detailsPresenter.setListener(detailsOverviewSharedElementHelper)
            detailsPresenter.isParticipatingEntranceTransition = false
            // Holds the entrance transition back until an image is set in onLoadFinished; each
            // branch of the poster load there calls startEntranceTransition.
            prepareEntranceTransition()

            // Add presenters for the overview row and the metadata row
            val presenterSelector = ClassPresenterSelector()
            presenterSelector.addClassPresenter(DetailsOverviewRow::class.java, detailsPresenter)
            // Rows are matched to presenters by class, so adding the VodMedia itself at index 1
            // renders it with the metadata presenter.
            presenterSelector.addClassPresenter(VodMedia::class.java, VodMetadataRowPresenter())
            adapter = ArrayObjectAdapter(presenterSelector)
            setAdapter(adapter)
            val args = Bundle()
            args.putString("mediaItem", mediaItem)
            // restartLoader discards any earlier loader 0 and its result, so the item is fetched
            // with these args.
            LoaderManager.getInstance(this@VodDetailsFragment).restartLoader(0, args, this@VodDetailsFragment)
        }
    }

    /**
     * Maps each id to one HAL request: 0 gets the item, 1 and 2 post a session form, 3 gets the
     * purchase form, and 4 posts the filled purchase form. Any other id throws
     * IllegalArgumentException.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<HalResponse<*>> {
        return when (id) {
            0 -> {
                val req = HalRequest.builder<VodMedia>()
                    .method(HalRequest.Method.GET)
                    .path(checkNotNull(args!!.getString("mediaItem")))
                    .transform(HalResourceTransformFactory(requireActivity()).getTransformForClass(VodMedia::class.java))
                    .build()
                return req.toLoader(activity)
            }
            1, 2 -> {
                // Loaders 1 and 2 need a non-null bundle even though they read nothing from it,
                // which is why the trailer action passes an empty Bundle.
                args ?: throw IllegalArgumentException("No args provided.")
                // Loader 1 posts the item's session form and loader 2 its promo session form. If
                // vodMedia or the chosen form is null, checkNotNull throws IllegalStateException.
                val form: IntentForm = checkNotNull(
                    when (id) {
                        1 -> vodMedia?.sessionCreateForm
                        else -> vodMedia?.promoSessionCreateForm
                    }
                )
                val req = HalRequest.builder<PlaybackSession>()
                    .method(HalRequest.Method.POST)
                    .body(form)
                    .path(form.href)
                    .transform(transformFactory.getTransformForClass(PlaybackSession::class.java))
                    .build()
                req.toLoader(activity).apply {
                    // Limits how often this loader delivers new results to one per 1000 ms.
                    setUpdateThrottle(1000) // throttle 1 second
                }
            }
            3 -> {
                val req = HalRequest.builder<PurchaseIntentForm>()
                    .method(HalRequest.Method.GET)
                    .path(vodMedia!!.purchaseFormLink!!.href)
                    .transform(transformFactory.getTransformForClass(PurchaseIntentForm::class.java))
                    .build()
                return req.toLoader(activity)
            }
            4 -> {
                val req = HalRequest.builder<ReadableRepresentation>()
                    .method(HalRequest.Method.POST)
                    .body(purchaseIntentForm)
                    .transform(Transform.TRANSFORM_NOOP)
                    .build()
                return req.toLoader(activity)
            }
            else -> {
                throw IllegalArgumentException("No loader with id $id specified.")
            }
        }
    }

    override fun onLoadFinished(loader: Loader<HalResponse<*>>, data: HalResponse<*>?) {
        // A null response is ignored for every loader id.
        data ?: return
        when (loader.id) {
            0 -> {
                vodMedia = data.body as VodMedia?
                updateBackground(RecommendedVodMediaPresenter.IMAGE_SELECTOR.apply(vodMedia))
                vodMedia?.let {
                    // On a reload after a purchase, the existing row and actions adapter are kept
                    // and only their contents change.
                    if (overviewRow == null) {
                        val row = DetailsOverviewRow(it)
                        if (actionsAdapter == null) {
                            actionsAdapter = SparseArrayObjectAdapter()
                        }
                        row.actionsAdapter = actionsAdapter
                        adapter.add(row)
                        overviewRow = row
                    }

                    // Each slot is set or cleared on every load so the actions follow the latest
                    // item. For example, if a reload returns an item without video, slot 0 is
                    // removed.
                    if (it.hasVideo()) {
                        // Playback
                        actionsAdapter!!.set(
                            0, Action(
                                0,
                                StringService.getText(activity, R.string.movie_play),
                                null
                            )
                        )
                    } else {
                        actionsAdapter!!.clear(0)
                    }

                    if (it.hasTrailer()) {
                        // Trailer
                        actionsAdapter!!.set(
                            1, Action(
                                1,
                                StringService.getText(activity, R.string.general_watch_trailer),
                                null
                            )
                        )
                    } else {
                        actionsAdapter!!.clear(1)
                    }


                    // Clear first
                    actionsAdapter!!.clear(2)
                    // Purchase if available
                    if (it.purchaseFormLink != null) {
                        LoaderManager.getInstance(this).restartLoader(3, null, this)
                    }

                    val url = it.posterHref
                    // load the poster
                    url?.also { placeholderUri ->
                        val width = resources.getDimensionPixelSize(R.dimen.tv_vod_card_width)
                        // Asks for a poster sized to the card. With a card width of 300 px, a
                        // poster path /p.jpg becomes /p.jpg?width=300.
                        val uri = Uri.parse(placeholderUri)
                            .buildUpon()
                            .appendQueryParameter("width", width.toString())
                            .build()
                        Glide.with(requireContext())
                            .load(uri.toString())
                            .centerCrop()
                            .dontAnimate()
                            .error(R.drawable.tv_vod_placeholder)
                            .into(object : SimpleTarget<Drawable>() {
                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    // On failure the placeholder is shown, and the held entrance
                                    // transition still starts so the screen does not stay hidden.
                                    overviewRow?.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            requireContext(),
                                            R.drawable.tv_vod_placeholder
                                        )
                                    )
                                    startEntranceTransition()
                                }

                                override fun onResourceReady(
                                    resource: Drawable,
                                    transition: Transition<in Drawable>?
                                ) {
                                    overviewRow?.setImageDrawable(resource)
                                    startEntranceTransition()
                                }
                            })
                    } ?: run {
                        // Without a poster href, the placeholder is set at once and the transition
                        // started.
                        overviewRow!!.setImageDrawable(
                            ContextCompat.getDrawable(
                                requireActivity(),
                                R.drawable.tv_vod_placeholder
                            )
                        )
                        startEntranceTransition()
                    }

                    // Metadata row
                    if (adapter.size() == 1) {
                        adapter.add(1, it)
                    } else if (adapter.size() > 1) {
                        adapter.replace(1, it)
                    }
                }
            }

            1 -> {
                // Loader 1 returns a session for the full video, and its playback URI and
                // constraints are handed to PlaybackActivity.
                val state = data.body as PlaybackSession?
                state ?: return
                val intent = Intent(activity, PlaybackActivity::class.java).apply {
                        putExtra("video_mode", LanroviaPlaybackController.VideoMode.VOD)
                        putExtra("stream_uri", state.playbackUri.href)
                        putExtra("session_constraint_bundle", state.sessionConstraints)
                        // The details shown by the player come from the currently loaded item,
                        // which must still be non-null here.
                        putExtra("stream_title", vodMedia!!.title)
                        putExtra("stream_poster", vodMedia!!.posterHref)
                        putExtra(
                            "stream_description", vodMedia!!.getShortDescription(
                                resources.getBoolean(R.bool.vod_show_only_description)
                            )
                        )
                        putExtra("primary-info", vodMedia!!.director)
                        putExtra("secondary-info", vodMedia!!.yearString)
                        // NEW_TASK with CLEAR_TOP reuses an existing PlaybackActivity in the task
                        // by clearing the activities above it, instead of stacking another copy.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                requireActivity().startActivity(intent)
            }

            2 -> {
                // Loader 2 returns a promo session, used for trailers that need a session.
                val state = data.body as PlaybackSession?
                state ?: return
                val intent = Intent(activity, PlaybackActivity::class.java).apply {
                    putExtra("video_mode", LanroviaPlaybackController.VideoMode.VOD)
                    putExtra("stream_uri", state.playbackUri.href)
                    putExtra("session_constraint_bundle", state.sessionConstraints)
                    // Marks the stream as a trailer. With a title Movie, it reads Movie followed
                    // by the trailer text in parentheses.
                    val title = vodMedia!!.title + " (" + StringService.getText(
                        activity,
                        R.string.general_watch_trailer
                    ) + ")"
                    putExtra("stream_title", title)
                    putExtra("stream_poster", vodMedia!!.posterHref)
                    putExtra(
                        "stream_description", vodMedia!!.getShortDescription(
                            resources.getBoolean(R.bool.vod_show_only_description)
                        )
                    )
                    putExtra("primary-info", vodMedia!!.director)
                    putExtra("secondary-info", vodMedia!!.yearString)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                requireActivity().startActivity(intent)
            }

            3 -> {
                // A null body ends the branch with slot 2 still cleared. Otherwise the body is
                // cast to PurchaseIntentForm and kept for loader 4.
                purchaseIntentForm = (data.body ?: return) as PurchaseIntentForm
                // An empty option list leaves the rent action hidden. A null list does not stop
                // the branch.
                if (purchaseIntentForm?.productOptions?.isEmpty() == true) return
                // Assume only one product
                product = vodMedia!!.products?.get(0)
                // The action shows the product name as its first label and the formatted price as
                // its second.
                actionsAdapter!!.set(2, Action(2,
                    product!!.getProductName(requireActivity(), R.string.general_rent_vod),
                    product!!.formattedPrice
                ))
            }

            4 -> {
                // A 201 reply means the purchase was created. The item is fetched again through
                // loader 0, whose handler refreshes the actions and rows.
                if (data.responseCode == 201) {
                    // Reload movie
                    val args = Bundle()
                    args.putString("mediaItem", vodMedia!!.resourceHref)
                    LoaderManager.getInstance(this).restartLoader(0, args, this)
                } else {
                    // Shows the server's message property when the error carries one, and
                    // otherwise a generic unknown-error text.
                    val msg = if (data.error?.properties?.get("message") != null)
                        data.error!!.properties!!["message"] as String?
                    else
                        StringService.getText(activity, R.string.error_unknown)
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Receives the PIN dialog's result. A null data intent is ignored, even with RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        data ?: return
        // Request code 0 matches the one passed to setTargetFragment in the rent action.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Select product
            purchaseIntentForm?.setSelectedProduct(0)

            // Set lock code if provided
            val pin = data.getStringExtra("pin")
            // A PIN takes priority, and the voucher code is only set when no PIN is returned.
            if (pin != null) {
                purchaseIntentForm?.setLockCode(pin)
            } else {
                // Otherwise set voucher code
                val voucher = data.getStringExtra("voucherCode") ?: ""
                // A missing voucher code is sent as an empty string.
                purchaseIntentForm?.setVoucherCode(voucher)
            }
            // Posts the completed form. The reply is handled in the loader 4 branch of
            // onLoadFinished.
            LoaderManager.getInstance(this).restartLoader(4, null, this)
        }
    }

    override fun onLoaderReset(loader: Loader<HalResponse<*>>) {
        // nothing to do
    }

    override fun onStart() {
        super.onStart()
        // Restores the background when returning to the screen. It gets null before the item has
        // loaded.
        updateBackground(if (vodMedia != null) RecommendedVodMediaPresenter.IMAGE_SELECTOR.apply(vodMedia) else null)
    }

    /**
     * Turns action clicks into loads or screens by action id, which matches the slot keys in
     * actionsAdapter.
     */
    inner class VodActionListener : OnActionClickedListener {
        override fun onActionClicked(action: Action) {
            val actionId = action.id
            // Clicks that arrive before loader 0 has delivered an item are only logged.
            vodMedia ?: run {
                Log.w(TAG, "No vod loaded")
                return
            }
            if (actionId == 0L) {
                val args = Bundle()
                args.putString("sessionUri", vodMedia!!.playbackSession?.href)
                // Starts loader 1, which posts the item's session creation form.
                LoaderManager.getInstance(this@VodDetailsFragment).restartLoader(1, args, this@VodDetailsFragment)
            } else if (actionId == 1L) {
                // Trailers that need a session go through loader 2. Loader 2 requires a non-null
                // bundle, so an empty one is passed.
                if (vodMedia!!.trailerRequireSession()) {
                    val args = Bundle()
                    LoaderManager.getInstance(this@VodDetailsFragment).restartLoader(2, args, this@VodDetailsFragment)
                } else {
                    activity!!.let {
                        val intent = Intent(it, PlaybackActivity::class.java).apply {
                            putExtra("video_mode", LanroviaPlaybackController.VideoMode.VOD)
                            // Without a session, the trailer link is played directly, and no
                            // loader is involved.
                            putExtra("stream_uri", vodMedia!!.trailerLink!!.href)
                            val title = vodMedia!!.title + " (" +
                                    StringService.getText(it, R.string.general_watch_trailer) +
                                    ")"
                            putExtra("stream_title", title)
                            putExtra("stream_poster", vodMedia!!.posterHref)
                            putExtra(
                                "stream_description", vodMedia!!.getShortDescription(
                                    resources.getBoolean(R.bool.vod_show_only_description)
                                )
                            )
                            putExtra("primary-info", vodMedia!!.director)
                            putExtra("secondary-info", vodMedia!!.yearString)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }
                        it.startActivity(intent)
                    }
                }
            } else if (actionId == 2L) {
                (parentFragmentManager.findFragmentByTag("pinDialog") as DialogFragment?)?.dismiss()
                // Any earlier dialog tagged pinDialog is dismissed first so only one is shown. The
                // new one also accepts a voucher code.
                val dialog = PinDialogFragment()
                    .setTitle(StringService.getText(activity, R.string.title_pin_dialog))
                    .setDescription(
                        vodMedia!!.title + " - " + product!!.getProductName(requireActivity(), R.string.general_rent_vod) + ", " + product!!.formattedPrice
                    )
                    .enableVoucher(true)
                // Request code 0 routes the dialog's result to onActivityResult, which only acts
                // on that code.
                dialog.setTargetFragment(this@VodDetailsFragment, 0)
                dialog.show(parentFragmentManager, "pinDialog")
            }
        }
    }

}
