package fi.lanrovia.hbx.mediaplayer

/**
 * Enum describing what kind of Encryption and DRM systems are supported
 */
enum class EncryptionSystem(val value: String) {
    /**
     * These strings are what fromString matches, so editing one changes which input maps to it.
     */
    VERIMATRIX_3_3_IPTV("verimatrix-3.3-iptv"),
    VERIMATRIX_3_3_WEB("verimatrix-3.3-web"),
    VERIMATRIX_4_IPTV("verimatrix-4-iptv"),
    VERIMATRIX_4_MR_FAIRPLAY("verimatrix-4-mr-fairplay"),
    VERIMATRIX_4_MR_PLAYREADY("verimatrix-4-mr-playready"),
    VERIMATRIX_4_MR_WIDEVINE("verimatrix-4-mr-widevine"),
    VERIMATRIX_4_WEB("verimatrix-4-web"),
    LANROVIA_LICENSE_ASSERTION_WIDEVINE("lanrovia-license-assertion-widevine"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Simple utility to get the corresponding DRM type for a given string
         * @param nameVal The name of the DRM type
         */
        fun fromString(nameVal: String): EncryptionSystem {
            // Matching is exact and case-sensitive, so "Verimatrix-4-web" gives UNKNOWN. Never
            // returns null.
            return values().find { it.value == nameVal } ?: return UNKNOWN
        }
    }
}
