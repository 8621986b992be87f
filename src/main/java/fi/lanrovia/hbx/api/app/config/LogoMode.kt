/*
 * Maps stored integer codes 0 to 2 onto logo display modes.
 */
package fi.lanrovia.hbx.api.app.config

enum class LogoMode(val value: Int) {
    LARGE(0),
    SQUARE(1),
    NO_LOGO(2);

    companion object {
        /**
         * Any unmatched code, such as 3 or -1, falls back to SQUARE instead of failing.
         */
        fun fromValue(type: Int): LogoMode = LogoMode.values().firstOrNull {it.value == type}?: SQUARE
    }
}
