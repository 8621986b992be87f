/*
 * Discards every written byte by skipping it in the source buffer; flush and close do nothing, and
 * it never times out.
 */
package app.stream

import okio.Buffer
import okio.Sink
import okio.Timeout

internal class SkippingSink : Sink {
    override fun write(
        source: Buffer,
        byteCount: Long,
    ) {
        source.skip(byteCount)
    }

    override fun flush() {}

    override fun timeout(): Timeout = Timeout.NONE

    override fun close() {}
}
