/*
 * Declares a playback contract shaped like Android's MediaPlayer. A caller sets a source with
 * setVideoURI, with optional headers, and drives playback through start, pause, seekTo and the
 * lifecycle methods. Tracks are queried by type and index, and events arrive through the nested
 * listener interfaces. Audio and subtitle selection go through optional capability objects rather
 * than the player itself. Status codes are declared twice, as interface constants and on the
 * nested Companion class, whose singleton is exposed through the companion field.
 */
package fi.lanrovia.hbx.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generic interface for media players. Usage is similar to MediaPlayer class from Android API.
 */
public interface LanroviaMediaPlayer {

  // Media Error
  int MEDIA_ERROR_UNKNOWN = 1;
  /**
   * These error codes carry the same numbers as the android.media.MediaPlayer constants of the
   * same names.
   */
  int MEDIA_ERROR_SERVER_DIED = 100;
  int MEDIA_ERROR_MALFORMED = -1007;
  int MEDIA_ERROR_UNSUPPORTED = -1010;
  int MEDIA_ERROR_TIMED_OUT = -110;
  int MEDIA_ERROR_IO = -1004;
  /**
   * Unlike the codes above, these two DRM values are not MediaPlayer constants.
   */
  int MEDIA_DRM_ERROR = 82000008;
  int MEDIA_DRM_REQUIRE_RELOGIN = 501;

  // Media info
  int MEDIA_INFO_UNKNOWN = 1;
  /**
   * Info codes also match android.media.MediaPlayer. MEDIA_INFO_UNKNOWN equals
   * MEDIA_ERROR_UNKNOWN, so a bare code cannot tell an info event from an error.
   */
  int MEDIA_INFO_STARTED_AS_NEXT = 2;
  int MEDIA_INFO_VIDEO_RENDERING_START = 3;
  int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
  int MEDIA_INFO_BUFFERING_START = 701;
  int MEDIA_INFO_BUFFERING_END = 702;
  int MEDIA_INFO_BAD_INTERLEAVING = 800;
  int MEDIA_INFO_NOT_SEEKABLE = 801;
  int MEDIA_INFO_METADATA_UPDATE = 802;
  int MEDIA_INFO_EXTERNAL_METADATA_UPDATE = 803;
  int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
  int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
  int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;
  /**
   * Shares the value 3 with MEDIA_INFO_VIDEO_RENDERING_START, so the two cannot be told apart by
   * number alone.
   */
  int PLAYER_DESTROYED = 3;
  int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
  int TRACK_DEFAULT = 0;
  int TRACK_DISABLED = -1;

  /**
   * Set once when the interface is initialized, giving object-style access to the Companion
   * constants.
   */
  @NotNull Companion companion = Companion.INSTANCE;


  void setVideoURI(@NotNull Uri uri);

  void setVideoURI(@NotNull Uri uri, @Nullable PlaybackHeaders headers);

  int getDuration();

  boolean isPlaying();

  void openVideo();

  void stopPlayback();

  void suspend();

  void preferredPeakBitRate(int value);

  void scaleVideoView();

  void initMediaPlayer(@NotNull Context context);

  void setupSurfaceView();

  @Nullable String toggleDebug();

  void setSubtitleView(@Nullable FrameLayout view);

  void start();

  void pause();

  float getVolume();

  void setVolume(float volume);

  void resizeVideo(int width, int height, int x, int y);

  int getCurrentPosition();

  void seekTo(int msec);

  boolean canSeekForward();

  boolean canSeekBackward();

  void resume();

  void release(boolean clearTargetState);

  void enableSubtitle(boolean enabled);

  void destroy();

  boolean isLive();

  int getTrackCount(int trackType);

  @Nullable
  List<LanroviaTrackInfo> getTracksInfo(int trackType);

  @Nullable String buildTrackName(int trackType, int trackIndex);

  int getSelectedTrack(int trackType);

  /**
   * Unlike the other track queries, this takes only an index and no track type.
   */
  @Nullable LanroviaTrackInfo getTrackInfo(int trackIndex);


  /**
   * Both capability getters are nullable, so callers must check for null before selecting tracks.
   */
  @Nullable AudioTrackCapability getAudioTrackCapability();

  @Nullable SubtitleCapability getSubtitleCapability();


  void setOnHBPreparedListener(@Nullable OnPreparedListener listener);

  void setOnHBCompletionListener(@Nullable OnCompletionListener listener);

  void setOnBufferingUpdateListener(@Nullable OnBufferingUpdateListener listener);

  void setOnHBSeekCompleteListener(@Nullable OnSeekCompleteListener listener);

  void setOnHBVideoSizeChangedListener(@Nullable OnVideoSizeChangedListener listener);

  void setOnHBErrorListener(@Nullable OnErrorListener listener);

  void setOnHBInfoListener(@Nullable OnInfoListener listener);


  interface OnPreparedListener {

    void onPrepared();

  }

  interface OnCompletionListener {

    void onCompletion();

  }

  interface OnBufferingUpdateListener {

    void onBufferingUpdate(int percent);

  }

  interface OnSeekCompleteListener {

    void onSeekComplete();

  }

  interface OnVideoSizeChangedListener {

    void onVideoSizeChanged(int width, int height);

  }

  interface OnErrorListener {

    boolean onError(int what, int extra);

    void setErrorMessage(@Nullable String message);

  }

  interface OnInfoListener {

    boolean onInfo(int what, int extra);

  }


  /**
   * Mirrors the interface constants as public static finals. Each value here equals the interface
   * field of the same name, so a change to one must be made to both.
   */
  final class Companion {

    public static final int TRACK_DEFAULT = 0;
    public static final int TRACK_DISABLED = -1;

    public static final int MEDIA_DRM_ERROR = 82000008;
    public static final int MEDIA_DRM_REQUIRE_RELOGIN = 501;

    public static final int MEDIA_ERROR_IO = -1004;
    public static final int MEDIA_ERROR_MALFORMED = -1007;
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    public static final int MEDIA_ERROR_SERVER_DIED = 100;
    public static final int MEDIA_ERROR_TIMED_OUT = -110;
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_EXTERNAL_METADATA_UPDATE = 803;
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
    public static final int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;
    public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
    public static final int MEDIA_INFO_UNKNOWN = 1;
    public static final int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    public static final int PLAYER_DESTROYED = 3;

    /**
     * The single instance stored in the interface's companion field.
     */
    public static final Companion INSTANCE = new Companion();
  }
}
