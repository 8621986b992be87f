/*
 * Adapts a blocking java.nio readable channel to ktor's Input: the buffer code calls fill to read
 * bytes directly into pooled memory, and closing the Input closes the channel.
 */
package channel.adapters

import io.ktor.utils.io.bits.Memory
import io.ktor.utils.io.bits.sliceSafe
import io.ktor.utils.io.core.Input
import io.ktor.utils.io.core.internal.ChunkBuffer
import io.ktor.utils.io.pool.ObjectPool
import java.nio.channels.ReadableByteChannel
import java.nio.channels.SelectableChannel

public class ChannelInput(
    public val channel: ReadableByteChannel,
    pool: ObjectPool<ChunkBuffer>
) : Input(pool = pool) {
    init {
        // A non-blocking channel can return zero bytes while still open, so such channels are
        // rejected at construction.
        require(channel !is SelectableChannel || channel.isBlocking) { "Non-blocking channels are not supported" }
    }

    override fun fill(destination: Memory, offset: Int, length: Int): Int {
        // The slice limits the read to length bytes from offset, and the -1 that read returns at
        // end of stream becomes 0.
        return channel.read(destination.buffer.sliceSafe(offset, length)).coerceAtLeast(0)
    }

    override fun closeSource() {
        channel.close()
    }
}
