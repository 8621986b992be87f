// Uses okio's internal check for the Android getsockname error.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.stream

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

import okio.AsyncTimeout
import okio.isAndroidGetsocknameError

class SocketAsyncTimeout(val socket: Socket) : AsyncTimeout() {
    /**
     * Called by AsyncTimeout when a deadline passes; closing the socket makes blocked reads or
     * writes on it fail.
     */
    override fun timedOut() {
        try {
            socket.close()
        } catch (e: Exception) {
            logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
        } catch (e: java.lang.AssertionError) {
            // An AssertionError is swallowed and logged only when it is Android's getsockname
            // error; any other one propagates.
            if (e.isAndroidGetsocknameError) {
                logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
            } else {
                throw e
            }
        }
    }

    override fun newTimeoutException(cause: IOException?): IOException {
        val ioe = SocketTimeoutException("timeout")
        // The original IOException, if any, is chained as the cause of the returned timeout
        // exception.
        cause?.let { ioe.initCause(it) }
        return ioe
    }
}
