/* Stand-in for an androidx math helper (clamp); the real library is not rebuilt here. */
package r0;

public final class s_2 {
    // Clamps value into [min, max].
    public static int e(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }
}
