package fi.lanrovia.hbx.api.hal

import kotlinx.coroutines.delay

/**
 * Suspends the coroutine for the given number of milliseconds.
 */
suspend inline fun HalReaderDelay(delayMillis: Long) {
    // This throws CancellationException if the coroutine is cancelled while waiting.
    delay(delayMillis)
}
