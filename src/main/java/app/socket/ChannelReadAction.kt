package app.socket

import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel
import kotlin.jvm.internal.Ref

/**
 * Reads from a [ReadableByteChannel] into a [ByteBuffer] and stores the
 * returned byte count in a [kotlin.jvm.internal.Ref.IntRef].
 */
class ChannelReadAction(
    private val bytesRead: Ref.IntRef,
    private val channel: ReadableByteChannel,
) : (ByteBuffer) -> Unit {

    override fun invoke(buffer: ByteBuffer) {
        // Stores -1 at end of stream; a non-blocking channel may store 0. If read throws, the old
        // value remains.
        bytesRead.element = channel.read(buffer)
    }
}
