/* Stand-in for the platform library (mellano.epi.util): bit operations on longs. */
package mellano.epi.util;

/**
 * Bits of a long, numbered from 0 (the lowest).
 */
public class LongBits {

    /** <code>bits</code> with bit <code>n</code> (0..63) set. */
    public static long setNthTrue(long bits, int n) {
        checkBit(n);
        return bits | (1L << n);
    }

    /** A mask with the lowest <code>count</code> (0..64) bits set. */
    public static long getMask(int count) {
        if (count < 0 || count > 64) {
            throw new IllegalArgumentException("bit count out of range: " + count);
        }
        return count == 64 ? -1L : (1L << count) - 1;
    }

    private static void checkBit(int n) {
        if (n < 0 || n > 63) {
            throw new IllegalArgumentException("bit number out of range: " + n);
        }
    }
}
