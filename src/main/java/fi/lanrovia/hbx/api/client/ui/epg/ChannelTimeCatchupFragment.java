/*
 * Fragment that inflates an item layout whose resource id is passed through its arguments. The
 * view is inflated once and cached, so each later onCreateView returns the same instance.
 */
package fi.lanrovia.hbx.api.client.ui.epg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment;

/**
 * Fragment used to provide timebased catchup for current channel.
 *
 */
public class ChannelTimeCatchupFragment extends DataAccessFragment {

    /**
     * Copied from the "item_layout" argument in onCreate and used by onCreateView.
     */
    public int layoutId;

    /**
     * Inflated view, kept for the fragment's lifetime so repeated view creation reuses it.
     */
    public View cachedView;

    /**
     * Creates a new ChannelTimeCatchupFragment with the given item layout.
     *
     * @param layoutId
     *            Resource id of the item layout.
     * @return Newly created fragment.
     */
    public static ChannelTimeCatchupFragment newInstance(int layoutId) {
        ChannelTimeCatchupFragment fragment = new ChannelTimeCatchupFragment();
        Bundle args = new Bundle();
        // Passing the id through arguments rather than a constructor lets the framework restore it
        // when it recreates the fragment.
        args.putInt("item_layout", layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            // Fails fast when the fragment was built without newInstance, since there would be no
            // layout id to inflate.
            throw new IllegalStateException(
                    "Fragment needs to be initialized through the newInstance method");
        }
        layoutId = arguments.getInt("item_layout");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (cachedView != null) {
            return cachedView;
        }
        // Inflated without a parent, so the layout's root parameters are not resolved against the
        // container.
        cachedView = inflater.inflate(layoutId, null, false);
        return cachedView;
    }
}
