package fi.lanrovia.hbx.api.client.util;

import android.view.View;

/**
 * Holds no state, so one instance can be shared by any number of views.
 */
public final class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSystemUiVisibilityChange(int vis) {
        // Only reads the current flags; visibility changes are not acted upon.
        int flags = SystemUiHiderBase.defaultFlags;
    }
}
