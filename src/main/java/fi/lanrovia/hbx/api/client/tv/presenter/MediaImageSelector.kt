/*
 * Picks a media item's poster as a center-cropped image from its posterHref. It returns null when
 * the item itself or its posterHref is null.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.net.Uri
import android.widget.ImageView
import fi.lanrovia.hbx.api.hal.datastructures.Media

class MediaImageSelector<Type : Media?> : ImageSelector<Type> {
    override fun apply(programMedia: Type): ImageSelector.ImageInfo? {
        if (programMedia != null) {
            val posterHref = programMedia.posterHref
            if (posterHref != null) {
                return ImageSelector.ImageInfo(Uri.parse(posterHref), ImageView.ScaleType.CENTER_CROP)
            }
        }
        return null
    }
}
