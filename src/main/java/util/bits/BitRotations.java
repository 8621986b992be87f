/*
 * Rotates 8-bit and 16-bit values left or right by a count taken modulo the bit width.
 */
package util.bits;

import kotlin.ExperimentalStdlibApi;
import kotlin.SinceKotlin;
import kotlin.WasExperimental;

public class BitRotations extends BitRotationsBase {
    @SinceKotlin(version = "1.6")
    @WasExperimental(markerClass = {ExperimentalStdlibApi.class})
    public static final byte rotateLeft(byte b, int i) {
        // Masking maps any count into 0 to 7, so -1 becomes 7, and a left rotation by 7 equals a
        // right rotation by 1.
        int i2 = i & 7;
        // The right shift works on b & 255 so that sign bits are not pulled in; the cast drops the
        // high bits of b << i2. For example, rotateLeft 0x81 by 1 gives 0x01 | 0x...02, which is
        // 0x03.
        return (byte) (((b & 255) >>> (8 - i2)) | (b << i2));
    }

    @SinceKotlin(version = "1.6")
    @WasExperimental(markerClass = {ExperimentalStdlibApi.class})
    public static final byte rotateRight(byte b, int i) {
        int i2 = i & 7;
        return (byte) (((b & 255) >>> i2) | (b << (8 - i2)));
    }

    @SinceKotlin(version = "1.6")
    @WasExperimental(markerClass = {ExperimentalStdlibApi.class})
    public static final short rotateLeft(short s, int i) {
        int i2 = i & 15;
        return (short) (((s & 65535) >>> (16 - i2)) | (s << i2));
    }

    @SinceKotlin(version = "1.6")
    @WasExperimental(markerClass = {ExperimentalStdlibApi.class})
    public static final short rotateRight(short s, int i) {
        // This is the same scheme as the byte form but masks with 15 and 65535, so a count of 16
        // acts as a count of 0.
        int i2 = i & 15;
        return (short) (((s & 65535) >>> i2) | (s << (16 - i2)));
    }
}
