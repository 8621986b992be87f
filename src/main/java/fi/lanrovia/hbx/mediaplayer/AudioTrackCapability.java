package fi.lanrovia.hbx.mediaplayer;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface of the capability to handle multiple audio tracks
 */
public interface AudioTrackCapability {


  /**
   * Get list of available localized audio tracks
   */
  @NotNull List<LocalizedAsset> getAvailableAudioTracks();


  /**
   * Get currently selected localized audio track
   */
  @Nullable LocalizedAsset getCurrentAudioTrack();


  /**
   * Set currently selected audio track
   *
   * @param asset New audio track
   */
  void setCurrentAudioTrack(@Nullable LocalizedAsset asset);

}
