/*
 * Builds the program details screen on top of AbstractProgramDetailsFragment. createPresenter sets
 * up the full-width overview layout with the program description and logo presenters. initData and
 * reloadData start loader 0 with a media item link, and results come back through this fragment's
 * loader callbacks. setupProgram creates the overview row from programMedia before delegating.
 * setupChannel picks an image, loads it with Glide and calls startEntranceTransition whether the
 * image loads, fails or there is none. RecordingDetailsFragment extends this class and replaces
 * its presenter and loading hooks.
 */
package fi.lanrovia.hbx.api.client.tv.view.details

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.loader.app.LoaderManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.presenter.MediaImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.OrderedImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramChannelImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramDescriptionPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramLogoPresenter

/**
 * Show program details.
 */
open class ProgramDetailsFragment : AbstractProgramDetailsFragment() {
    /**
     * The logo presenter is sized to the program card dimensions, so the overview image matches
     * card size.
     */
    override fun createPresenter(): FullWidthDetailsOverviewRowPresenter {
        val resources = resources
        val presenter: FullWidthDetailsOverviewRowPresenter = FullWidthDetailsOverviewRowPresenter(
            ProgramDescriptionPresenter(requireActivity()), ProgramLogoPresenter(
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
        // Without a MEDIA_ITEM string in the intent, no loader is started.
        val mediaItem: String? = requireActivity().intent.getStringExtra(DetailsActivity.MEDIA_ITEM)
        if (mediaItem != null) {
            val data = Bundle()
            data.putString(DetailsActivity.MEDIA_ITEM, mediaItem)
            // restartLoader discards any earlier load under id 0, so each call delivers fresh data
            // for the given link.
            LoaderManager.getInstance(this).restartLoader(0, data, this)
        }
    }

    override fun reloadData() {
        // Reloading reuses the link of the program already loaded, so nothing happens until the
        // first load has set programMedia.
        programMedia ?: return
        val data = Bundle()
        data.putString(DetailsActivity.MEDIA_ITEM, programMedia!!.resourceLink!!.href)
        LoaderManager.getInstance(this).restartLoader(0, data, this)
    }

    override fun setupChannel() {
        super.setupChannel()
        // The selectors are given in this order: media image first, channel image second.
        val imageSelector = OrderedImageSelector(
            ImmutableList.of(
                MediaImageSelector(),
                ProgramChannelImageSelector())
        )
        val imageInfo = imageSelector.apply(programMedia)
        if (null != imageInfo) {
            var width = resources.getDimensionPixelSize(R.dimen.tv_program_card_width)
            // CENTER_INSIDE images request three quarters of the card width; for example, a 400 px
            // card asks for width=300.
            if (ImageView.ScaleType.CENTER_INSIDE == imageInfo.scaleType) {
                width = (width * 0.75).toInt()
            }
            // The wanted pixel width is appended as a width query parameter to the image URI.
            val uri = imageInfo.uri.buildUpon()
                .appendQueryParameter("width", width.toString()).build()
            Glide.with(requireContext()).load(uri.toString()).fitCenter().error(R.drawable.tv_program_placeholder)
                .into(object : SimpleTarget<Drawable?>() {
                    // A failed load still shows the placeholder and still starts the entrance
                    // transition, so the screen is never left waiting.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (row != null) {
                            row!!.imageDrawable = ContextCompat.getDrawable(requireContext(),
                                R.drawable.tv_program_placeholder)
                        }
                        startEntranceTransition()
                    }

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                        if (row != null) {
                            row!!.imageDrawable = resource
                        }
                        startEntranceTransition()
                    }
                })
        } else {
            // No image could be chosen, so show the placeholder at once and start the transition
            // without loading anything.
            if (row != null) {
                row!!.imageDrawable = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.tv_program_placeholder
                )
            }
            startEntranceTransition()
        }
    }

    override fun setupProgram() {
        programMedia ?: return
        // The row is created only once, so later reloads keep the same row object.
        if (row == null) {
            row = DetailsOverviewRow(programMedia)
        }
        super.setupProgram()
    }
}
