/*
 * Picks a card image for a media bucket by walking its top-hit list in order and returning the
 * first non-null image info. Program media go through the injectable programImageSelector, and all
 * other media go through a private MediaImageSelector.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia

class BucketImageSelector @JvmOverloads constructor(
    private val programImageSelector: ImageSelector<ProgramMedia> = MediaImageSelector()
    ) : ImageSelector<MediaBucket<*>> {
    private val mediaImageSelector = MediaImageSelector<Media>()

    override fun apply(input: MediaBucket<*>?): ImageSelector.ImageInfo? {
        if (input == null) return null

        for (media in input.topHitList) {
            if (media is ProgramMedia) {
                val tmp = programImageSelector.apply(media)
                if (tmp != null) {
                    return tmp
                }
            } else {
                val tmp = mediaImageSelector.apply(media)
                if (tmp != null) {
                    return tmp
                }
            }
        }
        // Reached for a null-free but empty top-hit list, or when no hit yields an image.
        return null
    }
}
