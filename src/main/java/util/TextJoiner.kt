package util

/**
 * Joins texts for data-binding expressions; a null part adds nothing.
 */
object TextJoiner {
    @JvmStatic
    fun join(first: String?, second: String?): String = (first ?: "") + (second ?: "")
}
