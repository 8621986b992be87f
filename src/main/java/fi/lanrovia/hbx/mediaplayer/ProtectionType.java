package fi.lanrovia.hbx.mediaplayer;

import org.jetbrains.annotations.NotNull;

/**
 * Lists DRM schemes, each carrying the lowercase string key that names it.
 */
public enum ProtectionType {
  KEY_VERIMATRIX_DRM("verimatrix"),
  KEY_WIDEVINE_DRM("widevine"),
  KEY_PLAYREADY_DRM("playready"),
  KEY_FAIRPLAY_DRM("fairplay");

  @NotNull public final String key;

  ProtectionType(String key) {
    this.key = key;
  }

  @NotNull public final String getKey() {
    return key;
  }
}
