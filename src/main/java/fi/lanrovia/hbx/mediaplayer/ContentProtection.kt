package fi.lanrovia.hbx.mediaplayer

import android.util.Log
import kotlinx.serialization.Serializable

/**
 * Definition of Content protection container
 */
@Serializable
data class ContentProtection(
    val contentProtections: Map<String, Protection>
): PlaybackHeader() {
    /**
     * Definition of a single Protection element
     */
    @Serializable
    data class Protection(
        val params: Map<String, String>,
    ): PlaybackHeader() {

        /**
         * Object containing const values of elements that can be found in the protection map
         */
        companion object {
            /**
             * Lookups in params are case-sensitive, so both spellings of this key are defined; a
             * map may carry either one.
             */
            internal const val KEY_LICENSE_ACQUISITION_URL_HBX = "licenseAcquisitionUrl"
            internal const val KEY_LICENSE_ACQUISITION_URL_DLX = "licenseAcquisitionURL"
        }
    }

    companion object {
        /**
         * Creates the contentProtection block matching the DRM type of the given map
         * @param protectionMap The protection parameters, including the "type" entry
         * @return ContentProtection object or null if the map has no "type" entry
         */
        fun createContentProtectionFromMap(protectionMap: Map<String, String>): ContentProtection? {
            // A map without a "type" entry yields null, unlike an unrecognised type, which yields
            // an empty container.
            val type = protectionMap["type"] ?: return null
            return when (EncryptionSystem.fromString(type)) {
                EncryptionSystem.VERIMATRIX_3_3_IPTV,
                EncryptionSystem.VERIMATRIX_3_3_WEB,
                EncryptionSystem.VERIMATRIX_4_IPTV,
                EncryptionSystem.VERIMATRIX_4_WEB -> {
                    // The whole input map, including its "type" entry, becomes the params of the
                    // single Protection.
                    ContentProtection(mapOf(
                        ProtectionType.KEY_VERIMATRIX_DRM.key to Protection(protectionMap)
                    ))
                }
                // Both Widevine systems share one key; only params["type"] still tells them apart.
                EncryptionSystem.VERIMATRIX_4_MR_WIDEVINE,
                EncryptionSystem.LANROVIA_LICENSE_ASSERTION_WIDEVINE -> {
                    ContentProtection(mapOf(
                        ProtectionType.KEY_WIDEVINE_DRM.key to Protection(protectionMap)
                    ))
                }
                EncryptionSystem.VERIMATRIX_4_MR_PLAYREADY -> {
                    ContentProtection(mapOf(
                        ProtectionType.KEY_PLAYREADY_DRM.key to Protection(protectionMap)
                    ))
                }
                EncryptionSystem.VERIMATRIX_4_MR_FAIRPLAY -> {
                    ContentProtection(mapOf(
                        ProtectionType.KEY_FAIRPLAY_DRM.key to Protection(protectionMap)
                    ))
                }
                else -> {
                    // Reached for any unmatched type, including "unknown" itself. The result is
                    // non-null but holds no protections.
                    Log.w("ContentProtection", "Unknown drm type: ${protectionMap["type"]} ");
                    ContentProtection(emptyMap())
                }
            }
        }
    }
}
