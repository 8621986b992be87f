package fi.lanrovia.hbx.api.client.tv.presenter

import android.net.Uri
import android.widget.ImageView
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Create a selector that returns channel logo URI.
 *
 * The class gets media information as a search input, and returns an associated
 * channel logo from a media repository. The repository is accessed by
 * DI (Koin).
 */
class ProgramChannelImageSelector : ImageSelector<ProgramMedia>, KoinComponent {

    /**
     * Koin resolves this lazily on first access, so a missing definition fails in apply, not at
     * construction.
     */
    val channelMediaRepository: ChannelMediaRepository by inject()

    /**
     * Apply a selector to an input value. The input value might be null.
     *
     * The program media information is given as input to the selector. It
     * contains the channel information of the program. The selector
     * finds the EPG data from media repository, and returns channel logo
     * from the EPG data.
     *
     * @param programMedia Optional input value.
     * @return              The found image info.
     */
    override fun apply(programMedia: ProgramMedia?) : ImageSelector.ImageInfo? {

        if (programMedia == null)
            return null

        val channelId = programMedia.channelId

        // Tries a direct id lookup first; otherwise the first channel from getChannelsByChannelId
        // is used.
        var found = channelMediaRepository.getChannelById(channelId)
        if (found == null) {
            val channels = channelMediaRepository.getChannelsByChannelId(programMedia.channelId)
            if (!channels.isEmpty())
                found = channels[0]
        }

        if (found != null) {
            // The large logo is preferred; the regular one is used only when the large one is
            // null.
            val logo = listOfNotNull(
                    found.channelLogoLargeUri,
                    found.channelLogoUri)
                    .firstOrNull()
            if (logo != null) {
                val uri = Uri.parse(logo)
                // CENTER_INSIDE shrinks a logo to fit whole and never enlarges it.
                val scaleType = ImageView.ScaleType.CENTER_INSIDE
                return ImageSelector.ImageInfo(uri, scaleType)
            }
        }

        // Null lets an OrderedImageSelector fall through to its next selector.
        return null
    }
}
