package fi.lanrovia.hbx.api.client.tv.presenter;

import android.net.Uri;
import android.widget.ImageView;

/**
 * Picks the image of an item for a card, or null when the item has none.
 */
public interface ImageSelector<T> {

    ImageInfo apply(T input);

    /**
     * The image address and how the card scales it.
     */
    class ImageInfo {
        public final Uri uri;
        public final ImageView.ScaleType scaleType;

        public ImageInfo(Uri uri, ImageView.ScaleType scaleType) {
            this.uri = uri;
            this.scaleType = scaleType;
        }
    }
}
