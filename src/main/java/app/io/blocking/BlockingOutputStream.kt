/*
 * Exposes a ByteWriteChannel as a blocking OutputStream by passing every write, flush and close to
 * the adapter and waiting for it to finish. Synchronized methods keep calls serial, which also
 * guards the one-byte buffer reused by single-byte writes.
 */
package app.io.blocking

import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.jvm.javaio.BlockingAdapter
import io.ktor.utils.io.jvm.javaio.`OutputAdapter$loop$1`
import io.ktor.utils.io.jvm.javaio.b
import io.ktor.utils.io.jvm.javaio.c
import kotlinx.coroutines.Job
import java.io.IOException
import java.io.OutputStream

class BlockingOutputStream(val channel: ByteWriteChannel, parent: Job?) : OutputStream() {
    var buffer: ByteArray? = null
    
    val adapter: BlockingAdapter = `OutputAdapter$loop$1`(parent, this)
    
    @Synchronized
    @Throws(IOException::class)
    override fun close() {
        try {
            // Hands the close token to the adapter before shutting it down
            adapter.submitAndAwait(b)
            adapter.shutdown()
        } catch (cause: Throwable) {
            // Any failure while closing, including one from shutdown, reaches callers as an
            // IOException that carries the cause.
            throw IOException(cause)
        }
    }
    
    @Synchronized
    override fun flush() {
        // Hands the flush token to the adapter
        adapter.submitAndAwait(c)
    }
    
    @Synchronized
    override fun write(b: Int) {
        val buffer: ByteArray = buffer ?: ByteArray(1).also { buffer = it }
        // Only the low eight bits of the int are kept, as OutputStream.write(Int) specifies, so
        // 0x1FF writes 0xFF.
        buffer[0] = b.toByte()
        adapter.submitAndAwait(buffer, 0, 1)
    }
    
    @Synchronized
    override fun write(b: ByteArray, off: Int, len: Int) {
        adapter.submitAndAwait(b, off, len)
    }
}
