/*
 * Adapts a java.nio writable channel to ktor's Output: each buffered chunk passed to flush is
 * written to the channel, and closing the Output closes the channel.
 */
package channel.adapters

import io.ktor.utils.io.bits.Memory
import io.ktor.utils.io.bits.sliceSafe
import io.ktor.utils.io.core.Output
import io.ktor.utils.io.core.internal.ChunkBuffer
import io.ktor.utils.io.pool.ObjectPool
import java.nio.channels.WritableByteChannel

public class ChannelOutput(
    public val channel: WritableByteChannel,
    pool: ObjectPool<ChunkBuffer>
) : Output(pool) {
    override fun flush(source: Memory, offset: Int, length: Int) {
        val sourceView = source.buffer.sliceSafe(offset, length)

        // One write call may take only part of the slice, so writing repeats until nothing
        // remains.
        while (sourceView.hasRemaining()) {
            channel.write(sourceView)
        }
    }

    override fun closeDestination() {
        channel.close()
    }
}
