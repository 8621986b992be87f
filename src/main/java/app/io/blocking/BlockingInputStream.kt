/*
 * Exposes a ByteReadChannel as a blocking InputStream: each read hands the caller's array to the
 * adapter and waits until it returns a byte count, or -1 at end of stream. The methods are
 * synchronized, so only one call at a time uses the adapter and the shared one-byte buffer. Close
 * cancels the channel and the job before shutting the adapter down.
 */
package app.io.blocking

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.BlockingAdapter
import io.ktor.utils.io.jvm.javaio.`InputAdapter$loop$1`
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import java.io.IOException
import java.io.InputStream
import io.ktor.utils.io.cancel

class BlockingInputStream(val channel: ByteReadChannel, parent: Job?) : InputStream() {
    var buffer: ByteArray? = null
    
    override fun available(): Int = channel.availableForRead
    
    val job: CompletableJob = Job(parent)
    val adapter: BlockingAdapter = `InputAdapter$loop$1`(parent, this)
    
    @Synchronized
    @Throws(IOException::class)
    override fun close() {
        super.close()
        channel.cancel()
        if (!job.isCompleted) {
            job.cancel()
        }
        adapter.shutdown()
    }
    
    @Synchronized
    override fun read(): Int {
        // The one-byte array is allocated on the first single-byte read and reused after that.
        val buffer = buffer ?: ByteArray(1).also { buffer = it }
        val bytes = adapter.submitAndAwait(buffer, 0, 1)
        if (bytes == -1) return -1
        // Masking with 0xFF maps the signed byte into 0..255, so byte -1 becomes 255 and cannot be
        // mistaken for end of stream.
        if (bytes == 1) return (buffer[0].toInt() and 0xFF)
        error("Expected a single byte or EOF. Got $bytes bytes.")
    }
    
    @Synchronized
    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        return adapter.submitAndAwait(buffer, offset, length)
    }
}
