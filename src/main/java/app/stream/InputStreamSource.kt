// Reads directly into okio's internal segments.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.stream

import java.io.IOException
import java.io.InputStream

import okio.Buffer
import okio.Segment
import okio.SegmentPool
import okio.Source
import okio.Timeout
import okio.isAndroidGetsocknameError

class InputStreamSource(
    val input: InputStream,
    val timeout: Timeout,
) : Source {
    override fun read(
        sink: Buffer,
        byteCount: Long,
    ): Long {
        // A zero count returns 0 before validation and without touching the stream; a negative one
        // throws IllegalArgumentException.
        if (byteCount == 0L) return 0
        require(byteCount >= 0) { "byteCount < 0: $byteCount" }

        try {
            timeout.throwIfReached()
            // The tail segment has at least one free byte, and a read never crosses its end: with
            // 192 bytes free and 1000 requested, at most 192 are read.
            val tail = sink.writableSegment(1)
            val maxToCopy = minOf(byteCount, (Segment.SIZE - tail.limit).toLong()).toInt()
            val bytesRead = input.read(tail.data, tail.limit, maxToCopy)
            if (bytesRead == -1) {
                if (tail.pos == tail.limit) {
                    // We allocated a tail segment, but didn't end up needing it. Recycle!
                    sink.head = tail.pop()
                    SegmentPool.recycle(tail)
                }
                return -1
            }
            // limit and the buffer's size must grow together, or the Buffer would report bytes it
            // does not hold.
            tail.limit += bytesRead
            sink.size += bytesRead
            return bytesRead.toLong()
        } catch (e: AssertionError) {
            // Only the known Android getsockname AssertionError becomes an IOException; any other
            // one is rethrown unchanged.
            if (e.isAndroidGetsocknameError) throw IOException(e)
            throw e
        }
    }

    override fun close() = input.close()

    override fun timeout(): Timeout = timeout

    override fun toString(): String = "source($input)"
}
