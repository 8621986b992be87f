/*
 * Holds a regex string and flags; grouping wraps the pattern in parentheses and adds one to flags.
 */
package app.regex

class PatternGroup(
    regexRaw: String,
    flags: Int = 0,
    grouped: Boolean = false,
) {
    val pattern: String = if (grouped) {
        "($regexRaw)"
    } else {
        regexRaw
    }

    val flags: Int = if (grouped) {
        flags + 1
    } else {
        flags
    }
}
