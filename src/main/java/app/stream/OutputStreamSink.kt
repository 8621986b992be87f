// Writes directly from okio's internal segments.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.stream

import java.io.OutputStream

import okio.Buffer
import okio.SegmentPool
import okio.Sink
import okio.Timeout
import okio.checkOffsetAndCount

class OutputStreamSink(
    val output: OutputStream,
    val timeout: Timeout,
) : Sink {
    override fun write(
        source: Buffer,
        byteCount: Long,
    ) {
        // Throws if byteCount is negative or greater than source.size, so the loop never runs out
        // of segments.
        checkOffsetAndCount(source.size, 0, byteCount)
        var remaining = byteCount
        while (remaining > 0) {
            timeout.throwIfReached()
            val head = source.head!!
            // Each pass writes at most the head segment's readable bytes, e.g. 300 of 1000
            // remaining when the head holds 300, with the timeout checked before each write.
            val toCopy = minOf(remaining, (head.limit - head.pos).toLong()).toInt()
            output.write(head.data, head.pos, toCopy)

            head.pos += toCopy
            remaining -= toCopy
            source.size -= toCopy

            // A drained head is unlinked and returned to the pool, so the next pass starts on the
            // following segment.
            if (head.pos == head.limit) {
                source.head = head.pop()
                SegmentPool.recycle(head)
            }
        }
    }

    override fun flush() = output.flush()

    override fun close() = output.close()

    override fun timeout(): Timeout = timeout

    override fun toString(): String = "sink($output)"
}
