/*
 * Base for on-screen info bars that refresh themselves every 500 ms while the fragment is started.
 * onCreate creates the Handler, onStart turns updating on and onStop turns it off; in between, a
 * self-reposting Runnable calls the subclass's update on the handler's thread. setLogo loads a
 * channel logo through Glide with the requested width added as a query parameter.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback.osd;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Abstract info bar fragment.
 */
public abstract class AbstractInfoBarFragment extends AbstractOSDFragment {
    /**
     * Created in onCreate; setUpdating(true) posts to it, so it must not be called before
     * onCreate.
     */
    public Handler handler;
    /**
     * Non-null exactly while a refresh loop is scheduled, so it doubles as the running flag.
     */
    public Runnable updateTask;

    /**
     * Sets updating of the info bar fragment.
     *
     * @param state Updating status
     */
    public final void setUpdating(boolean state) {
        if (state) {
            // Checking for an existing task keeps a repeated true from starting a second loop that
            // would double the update rate.
            if (updateTask == null) {
                updateTask = new Runnable() {
                    @Override
                    public final void run() {
                        update();
                        // Reposting after each update keeps the loop alive until removeCallbacks
                        // drops the pending post.
                        handler.postDelayed(this, 500);
                    }
                };
                handler.postDelayed(updateTask, 500);
            }
        } else if (handler != null && updateTask != null) {
            handler.removeCallbacks(updateTask);
            updateTask = null;
        }
    }

    /**
     * @see AbstractInfoBarFragment#onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    /**
     * @see AbstractInfoBarFragment#onStart
     */
    @Override
    public void onStart() {
        super.onStart();
        setUpdating(true);
    }

    /**
     * @see AbstractInfoBarFragment#onStop
     */
    @Override
    public void onStop() {
        setUpdating(false);
        super.onStop();
    }

    /**
     * Sets the program channel logo.
     *
     * @param logoUrl   Program channel logo link
     * @param imageView Program channel logo view
     * @param width     Requested logo width
     */
    @SuppressWarnings("SameParameterValue")
    public void setLogo(final String logoUrl, final ImageView imageView, final int width) {
        if (logoUrl != null) {
            try {
                // Existing query parameters are kept and width is appended; a URL with no query
                // and width 120 gains ?width=120.
                final Uri imageUri = Uri.parse(logoUrl)
                        .buildUpon()
                        .appendQueryParameter("width", String.valueOf(width))
                        .build();

                Glide.with(this)
                        .load(imageUri.toString())
                        .fitCenter()
                        .into(imageView);
            } catch (Exception e) {
                // Any failure while parsing or starting the load is logged and leaves the view
                // cleared rather than showing an older logo.
                Log.w("AbstractInfoBarFragment", "Failed to set channel logo.", e);
                imageView.setImageDrawable(null);
            }
        } else {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Abstract render method.
     */
    public abstract void update();
}
