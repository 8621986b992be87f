package app.text

import kotlin.text.findAnyOf

/**
 * Search, which finds a first occurrence of any delimiter in input.
 */
class DelimiterSearch(
    private val delimiters: List<String>,
    private val ignoreCase: Boolean,
) : (CharSequence, Int) -> Pair<Int, Int>? {

    override fun invoke(input: CharSequence, startIndex: Int): Pair<Int, Int>? {
        // The earliest match wins; on a tie, the delimiter listed first wins. With ["\r", "\r\n"]
        // on "a\r\nb" this gives (1, 1).
        val result = input.findAnyOf(delimiters, startIndex, ignoreCase)
        return if (result != null) {
            // Returns the start index and the length of the matched delimiter, or null when none
            // is found or the list is empty.
            result.first to result.second.length
        } else {
            null
        }
    }
}
