/*
 * Enumerates channel modes and turns a stored ordinal back into its mode.
 */
package fi.lanrovia.hbx.api.hal.data

enum class ChannelMode {
    EPG,
    CATCHUP,
    RETV,
    RECORDINGS
    ;

    companion object {
        val VALUES = values()
        /**
         * Any n outside 0..3 throws ArrayIndexOutOfBoundsException.
         */
        fun fromOrdinal(n: Int): ChannelMode = VALUES[n]
    }
}
