/*
 * Guided-step page that lists the player's audio tracks and switches to the one the user picks. It
 * also keeps a single audio entry in the host's action adapter, present only when a choice exists.
 * setup must be called first to supply the playback controller and host fragment, which the other
 * methods use, and setActionAdapter optionally names the adapter and its slot. onCreateActions
 * builds one action per track, using the track id as the action id. onGuidedActionClicked matches
 * the clicked id back to a track, makes it current, pops the back stack and tells the close
 * listener.
 */
package fi.lanrovia.hbx.api.client.tv.view.step;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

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
import fi.lanrovia.hbx.mediaplayer.AudioTrackCapability;
import fi.lanrovia.hbx.mediaplayer.LocalizedAsset;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Fragment for audio asset switching.
 */
public class LanguageFragment extends GuidedStepSupportFragment implements LanroviaPlaybackController.LanguageDelegate {
    /**
     * Adapter and slot come from setActionAdapter; while the adapter is null,
     * initAudioAssetFeatureLayout changes nothing in it.
     */
    public SparseArrayObjectAdapter actionAdapter;
    public int actionId;
    /**
     * Re-read from the controller by initAudioAssetFeatureLayout and onCreateActions;
     * onGuidedActionClicked uses whichever value was read last.
     */
    public AudioTrackCapability audioTrackCapability;
    /**
     * Optional; when null, a selection still applies but nobody is told the dialog closed.
     */
    public LanroviaPlaybackController.LanguageDialogListener closeListener;
    /**
     * Supplies the activity for the entry title and the fragment manager this page is added to.
     */
    public Fragment hostFragment;
    public LanroviaPlaybackController playbackController;

    /**
     * @see LanguageDelegate#initAudioAssetFeatureLayout
     */
    @Override
    public void initAudioAssetFeatureLayout() {
        audioTrackCapability = playbackController.getAudioTrackCapability();
        if (actionAdapter != null) {
            // The entry appears only when there is a real choice: two tracks show it, while one
            // track, none, or no capability clears the slot.
            if (audioTrackCapability != null && audioTrackCapability.getAvailableAudioTracks().size() > 1) {
                // set replaces whatever is already stored at actionId, so repeated calls leave a
                // single entry.
                actionAdapter.set(actionId, TVLink
                        .builder()
                        .title(StringService.Companion.getText(hostFragment.getActivity(), R.string.movie_language))
                        .image(R.drawable.ic_icons_audio_wave)
                        .type(TVLink.Type.SELECT_AUDIO)
                        .build());
            } else {
                actionAdapter.clear(actionId);
            }
        }
    }

    /**
     * @see LanguageFragment#onAttach
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
    }

    /**
     * @see LanguageFragment#onCreateActions
     */
    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, @Nullable Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);

        // Drops anything the superclass added so the list holds only audio tracks; with no
        // capability the page has no actions.
        actions.clear();

        audioTrackCapability = playbackController.getAudioTrackCapability();
        if (audioTrackCapability != null) {
            audioTrackCapability.getCurrentAudioTrack();

            for (LocalizedAsset audioTrack : audioTrackCapability.getAvailableAudioTracks()) {
                // The track id becomes the action id, which is how onGuidedActionClicked finds the
                // track again.
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(audioTrack.getId())
                        .title(audioTrack.getTitle())
                        .description(audioTrack.getLanguageCode())
                        .hasNext(true)
                        .build());
            }
        }
    }

    /**
     * @see LanguageFragment#onCreateGuidance
     */
    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Context context = requireContext();
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_icons_audio_wave);
        Resources res = getResources();
        // Tints the icon with the default foreground colour resolved against the current theme.
        drawable.setTint(res.getColor(R.color.selector_foreground_default, context.getTheme()));

        return new GuidanceStylist.Guidance(
                StringService.Companion.getText(getActivity(), R.string.movie_language),
                "", // description
                null, //breadcrumb
                drawable); // icon
    }

    /**
     * @see LanguageFragment#onGuidedActionClicked
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Relies on onCreateActions or initAudioAssetFeatureLayout having already set
        // audioTrackCapability.
        List<LocalizedAsset> audioAssets = audioTrackCapability.getAvailableAudioTracks();

        for (LocalizedAsset asset : audioAssets) {
            // Ids are compared as long values, and a click whose id matches no track does nothing.
            // The loop does not stop at the first match, so each track with that id is handled in
            // turn.
            if (asset.getId() == action.getId()) {
                audioTrackCapability.setCurrentAudioTrack(asset);
                getParentFragmentManager().popBackStack();
                if (closeListener != null) {
                    closeListener.onLanguageDialogClose(true);
                }
            }
        }
    }

    /**
     * @see LanguageFragment#setActionAdapter
     */
    public void setActionAdapter(SparseArrayObjectAdapter adapter, int actionId) {
        this.actionAdapter = adapter;
        this.actionId = actionId;
    }

    /**
     * @see LanguageFragment#setOnCloseListener
     */
    @Override
    public void setOnCloseListener(@NotNull LanroviaPlaybackController.LanguageDialogListener listener) {
        closeListener = listener;
    }

    /**
     * Sets up function.
     */
    public LanguageFragment setup(Fragment fragment, LanroviaPlaybackController playbackController) {
        this.playbackController = playbackController;
        this.hostFragment = fragment;
        return this;
    }

    /**
     * @see LanguageFragment#showLanguageDialog
     */
    @Override
    public void showLanguageDialog() {
        // Shows this page on top of the host fragment's manager; setup must already have set
        // hostFragment.
        GuidedStepSupportFragment.add(hostFragment.getFragmentManager(), this);
    }
}
