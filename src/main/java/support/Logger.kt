package support

import android.util.Log

/**
 * Appends text to the message and logs it as a warning under tag.
 */
object Logger {
    fun log(message: StringBuilder, text: String?, tag: String) {
        Log.w(tag, message.append(text).toString())
    }

    fun appendAndLog(message: StringBuilder, text: String?, tag: String) = log(message, text, tag)
}
