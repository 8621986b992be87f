/*
 * Specialises the program details screen for recordings. It swaps in
 * RecordingDescriptionPresenter, loads through loader 2 keyed by "recording", and fills the
 * overview row in setupRecording once recordingMedia is set. The intent's USE_CHANNEL_LOGO flag
 * decides the order in which image sources are tried. When the image arrives, its scale type also
 * sets the padding of the details image view. Every branch ends with startEntranceTransition, as
 * in the program variant.
 */
package fi.lanrovia.hbx.api.client.tv.view.details

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.loader.app.LoaderManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.presenter.MediaImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.OrderedImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramChannelImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramLogoPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.RecordingDescriptionPresenter

/**
 * Show recording details.
 */
class RecordingDetailsFragment : ProgramDetailsFragment() {
    /**
     * Same layout, colours and logo size as ProgramDetailsFragment; only the description presenter
     * differs.
     */
    override fun createPresenter(): FullWidthDetailsOverviewRowPresenter {
        val resources = resources
        val presenter: FullWidthDetailsOverviewRowPresenter = FullWidthDetailsOverviewRowPresenter(
            RecordingDescriptionPresenter(requireContext()), ProgramLogoPresenter(
                resources.getDimensionPixelSize(R.dimen.tv_program_card_width),
                resources.getDimensionPixelSize(R.dimen.tv_program_card_height)
            )
        )
        presenter.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.tv_details_background))
        presenter.setActionsBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.tv_details_actions_background))

        presenter.setInitialState(0)
        return presenter
    }

    override fun initData() {
        val mediaItem: String? = requireActivity().intent.getStringExtra(DetailsActivity.MEDIA_ITEM)
        if (mediaItem != null) {
            val data = Bundle()
            // Uses the "recording" key and loader id 2 rather than MEDIA_ITEM and 0, so this
            // request does not share the program loader.
            data.putString("recording", mediaItem)
            LoaderManager.getInstance(this).restartLoader(2, data, this)
        }
    }

    override fun reloadData() {
        recordingMedia ?: return
        val data = Bundle()
        // If the recording has no resource link, null is stored under "recording".
        data.putString("recording", recordingMedia!!.resourceLink?.href)
        LoaderManager.getInstance(this).restartLoader(2, data, this)
    }

    override fun setupRecording() {

        // There is nothing to show until the loader has delivered recordingMedia.
        recordingMedia ?: return
        if (row == null) {
            row = DetailsOverviewRow(recordingMedia)
        }
        super.setupRecording()
        val bundle = requireActivity().intent.extras
        // Only an explicit true flag changes the order; a missing bundle or key reads as false.
        val useChannelLogo = (null != bundle
                && java.lang.Boolean.TRUE == bundle.getBoolean(USE_CHANNEL_LOGO, false))
        // With the flag set, the channel image selector comes before the media image selector;
        // otherwise the order matches ProgramDetailsFragment.
        val imageSelector = OrderedImageSelector(
            if (useChannelLogo)
                listOf(ProgramChannelImageSelector(), MediaImageSelector())
            else listOf(MediaImageSelector(), ProgramChannelImageSelector()
            )
        )
        val imageInfo = imageSelector.apply(recordingMedia)
        if (null != imageInfo) {
            // Always the full card width here; unlike the program variant, CENTER_INSIDE images
            // get no reduction.
            val width = resources.getDimensionPixelSize(R.dimen.tv_program_card_width)
            val uri = imageInfo.uri.buildUpon()
                .appendQueryParameter("width", width.toString()).build()
            // The request is bound to this fragment's lifecycle. It runs without a crossfade, and
            // the recording placeholder shows both while loading and on error.
            Glide.with(this).load(uri.toString()).centerCrop().dontAnimate().error(R.drawable.tv_recording_placeholder)
                .placeholder(R.drawable.tv_recording_placeholder).into(object : SimpleTarget<Drawable?>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (row != null) {
                            row!!.imageDrawable =
                                ContextCompat.getDrawable(requireContext(), R.drawable.tv_recording_placeholder)
                        }
                        startEntranceTransition()
                    }

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                        // The view lookups are null-tolerant because the callback can arrive after
                        // the fragment's view is gone.
                        val view: View? = view
                        val image: ImageView? = view?.findViewById(R.id.details_overview_image)
                        image?.let {
                            // The selector's scale type is applied to the overview image view
                            // itself. CENTER_INSIDE images get the channel logo padding, and any
                            // other scale type resets padding to zero, clearing what an earlier
                            // load may have set.
                            it.scaleType = imageInfo.scaleType
                            if (ImageView.ScaleType.CENTER_INSIDE == imageInfo.scaleType) {
                                it.setPadding(
                                    resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingLeft),
                                    resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingTop),
                                    resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingRight),
                                    resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingBottom))
                            } else {
                                it.setPadding(0, 0, 0, 0)
                            }
                        }
                        if (row != null) {
                            row!!.imageDrawable = resource
                        }
                        startEntranceTransition()
                    }
                })
        } else {
            // No image could be chosen, so show the recording placeholder and start the transition
            // right away.
            if (row != null) {
                row!!.imageDrawable =
                    ContextCompat.getDrawable(requireContext(), R.drawable.tv_recording_placeholder)
            }
            startEntranceTransition()
        }
    }

    companion object {
        /**
         * Instruct to prefer channel logo image instead of program image in [DetailsActivity].
         */
        const val USE_CHANNEL_LOGO = "useChannelLogo"
    }
}
