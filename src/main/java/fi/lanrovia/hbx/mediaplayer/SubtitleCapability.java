package fi.lanrovia.hbx.mediaplayer;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface of the capability to handle subtitle tracks
 */
public interface SubtitleCapability {

  /**
   * Same value as LanroviaMediaPlayer.TRACK_DISABLED.
   */
  int SUBTITLES_DISABLED = -1;

  @NotNull Companion companion = Companion.INSTANCE;

  /**
   * Get list of available localized subtitle tracks
   */
  @NotNull List<LocalizedAsset> getAvailableSubtitleTracks();

  /**
   * Get currently selected localized subtitle track
   */
  @Nullable LocalizedAsset getCurrentSubtitleTrack();

  /**
   * Set currently selected subtitle track
   *
   * @param asset New subtitle track, or null to disable subtitles
   */
  void setCurrentSubtitleTrack(@Nullable LocalizedAsset asset);

  /**
   * Holds a copy of SUBTITLES_DISABLED. Keep both values equal.
   */
  final class Companion {

    public static final int SUBTITLES_DISABLED = -1;

    public static final Companion INSTANCE = new Companion();

  }
}
