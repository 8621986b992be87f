package reflect.jvm.lazy

import com.google.android.gms.internal.cast.zzpb
import com.google.android.gms.internal.cast.zzpc
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.utils.DFS

class SupertypeNeighbors : DFS.Neighbors<ClassDescriptor>, zzpb, zzpc {
    /**
     * A class's DFS neighbors are its direct supertypes; supertypes not declared by a class are
     * dropped.
     */
    override fun getNeighbors(descriptor: ClassDescriptor): Iterable<ClassDescriptor> {
        return descriptor.typeConstructor.supertypes.asSequence()
            .mapNotNull(TypeClassDescriptorMapper)
            .asIterable()
    }

    companion object {
        @JvmField
        val primaryValidator = SupertypeNeighbors()

        @JvmField
        val secondaryValidator = SupertypeNeighbors()
    }

    /**
     * Checks bytes from start up to, not including, end, and returns true when start >= end.
     * Indices are not checked against bytes.size, so end must not exceed it.
     */
    fun isValidUtf8Range(start: Int, bytes: ByteArray, end: Int): Boolean {

        // Calculate how much of the range is known to be valid ASCII, because ASCII is valid UTF-8.
        var asciiEnd = start
        // Bytes are signed, so every value >= 0 is ASCII and every lead or continuation byte is
        // negative.
        while (asciiEnd < end && bytes[asciiEnd] >= 0) {
            asciiEnd++
        }
        if (asciiEnd >= end) {
            return true
        } else {
            var idx = asciiEnd

            // Each branch consumes its whole sequence. The four-byte branch advances idx inside
            // its condition, so those checks must keep their order.
            while (idx < end) {
                val byte1 = bytes[idx++].toInt()
                if (byte1 >= 0) {
                    // On the next loop, we'll likely need to accumulate more ASCII bytes, so we loop,
                } else if (byte1 < -32) {
                    // If it's a stray continuation byte or an overlong two byte sequence, then it's invalid, otherwise,
                    // should match the following byte.
                    if (idx >= end || byte1 < -62 || bytes[idx++] > -65) {
                        return false
                    }
                } else if (byte1 < -16) {
                    // If it's a three-byte sequence, check to make sure we have at least 2 more bytes, then check
                    // for overlongs and UTF-16 surrogates encoded by UTF-8 which are illegal in UTF-8. We check
                    // for the ones from \udfff to \ud800 that are encoded as 0xed 0xa? 0x** and the rest will have
                    // already been ruled out from the above check for overlongs.
                    //
                    // After that, verify there are two correct trailing bytes and move along.
                    if (idx >= end - 1
                        || bytes[idx] > -65
                        || byte1 == -32 && bytes[idx] < -96
                        || byte1 == -19 && bytes[idx] >= -96
                        || bytes[idx + 1] > -65
                    ) {
                        return false
                    }
                    // Skips both trailing bytes, which were already checked.
                    idx += 2
                } else if (idx >= end - 2
                    || bytes[idx] > -65
                    || (byte1 shl 28) + (bytes[idx++] + 112) shr 30 != 0
                    || bytes[idx++] > -65
                    || bytes[idx++] > -65
                ) {
                    // Otherwise, ensure that the canonical 4-byte UTF-8 structure as defined by the RFC and
                    // re-mapped during the UTF-16 era is valid, and that the trailing bytes appear as expected.
                    return false
                }
            }

            // Every sequence ended inside the range.
            return true
        }
    }
}
