/* Stand-in for androidx's math helper (clamp); the real library is not rebuilt here. */
package androidx.core.math;

public final class MathUtils {
    // Clamps value into [min, max].
    public static int clamp(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }
}
