/*
 * Function object that takes any throwable and returns null, so passing it as a handler discards
 * the error.
 */
package app.util

internal object ThrowableIgnorer: (Throwable) -> Any? {
    override fun invoke(e: Throwable): Any? {
        return null
    }
}
