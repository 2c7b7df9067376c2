/* Stand-in for colour-space helpers; delegates to materialkolor ColorUtils. */
package app.ui;

import com.materialkolor.utils.ColorUtils;

public final class ColorMath {
    // Linear sRGB (D65) to XYZ; row 1 gives Y.
    public static final float[][] SRGB_TO_XYZ = {
        {0.41233895f, 0.35762064f, 0.18051042f},
        {0.2126f, 0.7152f, 0.0722f},
        {0.01932141f, 0.11916382f, 0.95034478f},
    };

    // Grey with the given L*.
    public static int colorFromLstar(float lstar) {
        return ColorUtils.INSTANCE.argbFromLstar(lstar);
    }

    // 8-bit sRGB channel to linear 0..100.
    public static float linearize(int channel) {
        return (float) ColorUtils.INSTANCE.linearized(channel);
    }
}
