/*
 * Guided-step page that lists the player's subtitle tracks and applies the one the user picks. It
 * also keeps a single subtitles entry in the host's action adapter, present only while more than
 * one track exists. setup must run first to supply the playback controller and host fragment, and
 * setActionAdapter optionally names the adapter and its slot. Actions carry each track's id. A
 * click matches that id back to a track, makes it current, hides the view, pops the back stack and
 * notifies the close listener.
 */
package fi.lanrovia.hbx.api.client.tv.view.step;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.SparseArrayObjectAdapter;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.tv.model.TVLink;
import fi.lanrovia.hbx.api.hal.data.StringService;
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController;
import fi.lanrovia.hbx.mediaplayer.LocalizedAsset;
import fi.lanrovia.hbx.mediaplayer.SubtitleCapability;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * As the controller's subtitle delegate, it lets the controller refresh the adapter entry and open
 * this page.
 */
public class SubtitleFragment extends GuidedStepSupportFragment implements LanroviaPlaybackController.SubtitleDelegate {
    /**
     * Adapter and slot come from setActionAdapter; while the adapter is null,
     * initSubtitleFeatureLayout leaves it alone.
     */
    public SparseArrayObjectAdapter actionAdapter;
    public int actionId;
    /**
     * Optional; when null, a selection still applies without notification.
     */
    public LanroviaPlaybackController.SubtitleDialogListener closeListener;
    public Fragment hostFragment;
    public LanroviaPlaybackController playbackController;
    /**
     * Refreshed from the controller by initSubtitleFeatureLayout and onCreateActions;
     * onGuidedActionClicked relies on one of them having run.
     */
    public SubtitleCapability subtitleCapability;

    @Override
    public void initSubtitleFeatureLayout() {
        subtitleCapability = playbackController.getSubtitleCapability();
        if (actionAdapter != null) {
            // Two or more tracks show the entry; one track, none, or no capability clears the
            // slot. set replaces the item already stored at actionId.
            if (subtitleCapability != null && subtitleCapability.getAvailableSubtitleTracks().size() > 1) {
                actionAdapter.set(actionId, TVLink
                        .builder()
                        .title(StringService.Companion.getText(hostFragment.getActivity(), R.string.movie_subtitle_languages))
                        .image(R.drawable.ic_icons_subtitles)
                        .type(TVLink.Type.SELECT_SUBTITLES)
                        .build());
            } else {
                actionAdapter.clear(actionId);
            }
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, @Nullable Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        // Drops anything the superclass added so only subtitle tracks are listed; with no
        // capability the page has no actions.
        actions.clear();
        subtitleCapability = playbackController.getSubtitleCapability();

        if (subtitleCapability != null) {
            subtitleCapability.getCurrentSubtitleTrack();

            for (LocalizedAsset subtitle : subtitleCapability.getAvailableSubtitleTracks()) {
                // The track id doubles as the action id so the click handler can find the track
                // again.
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(subtitle.getId())
                        .title(subtitle.getTitle())
                        .description(subtitle.getLanguageCode())
                        .hasNext(true)
                        .build());
            }
        }
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Context context = requireContext();
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_icons_subtitles);
        Resources res = getResources();
        // Tints the icon with the default foreground colour resolved against the current theme.
        drawable.setTint(res.getColor(R.color.selector_foreground_default, context.getTheme()));
        return new GuidanceStylist.Guidance(
                StringService.Companion.getText(getActivity(), R.string.movie_subtitle_languages), // title
                "", // description
                null, //breadcrumb
                drawable); // icon
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        List<LocalizedAsset> subtitles = subtitleCapability.getAvailableSubtitleTracks();
        for (LocalizedAsset subtitle : subtitles) {
            // Ids are compared as long values; a click matching no track is ignored, and the loop
            // handles every track that shares the id.
            if (subtitle.getId() == action.getId()) {
                subtitleCapability.setCurrentSubtitleTrack(subtitle);
                // Hidden at once because popBackStack is carried out later by the fragment
                // manager, so the page would otherwise stay visible briefly.
                getView().setVisibility(View.GONE);
                getParentFragmentManager().popBackStack();
                if (closeListener != null) {
                    closeListener.onSubtitleDialogClose(true);
                }
            }
        }
    }

    public void setActionAdapter(SparseArrayObjectAdapter actionAdapter, int actionId) {
        this.actionAdapter = actionAdapter;
        this.actionId = actionId;
    }

    @Override
    public void setOnCloseListener(@NotNull LanroviaPlaybackController.SubtitleDialogListener listener) {
        closeListener = listener;
    }

    public SubtitleFragment setup(Fragment fragment, LanroviaPlaybackController playbackController) {
        this.playbackController = playbackController;
        this.hostFragment = fragment;
        return this;
    }

    @Override
    public void showSubtitleDialog() {
        // Added through the host's parent fragment manager, the same manager the host fragment
        // itself belongs to.
        GuidedStepSupportFragment.add(hostFragment.getParentFragmentManager(), this);
    }
}
