/* Stand-in for a CAM16 colour appearance; delegates to materialkolor Cam16. */
package app.ui;

import com.materialkolor.hct.Cam16;

public final class CamColor {
    public final float hue;
    public final float chroma;
    public final float lightness; // J
    public final float jStar;
    public final float aStar;
    public final float bStar;
    private final Cam16 cam;

    private CamColor(Cam16 cam) {
        this.cam = cam;
        // Cam16 gives doubles, and each value here is narrowed to float once, when the wrapper is
        // built.
        hue = (float) cam.getHue();
        chroma = (float) cam.getChroma();
        lightness = (float) cam.getJ();
        jStar = (float) cam.getJstar();
        aStar = (float) cam.getAstar();
        bStar = (float) cam.getBstar();
    }

    public static CamColor fromColor(int argb) {
        return new CamColor(Cam16.Companion.fromInt(argb));
    }

    public static CamColor fromJch(float j, float c, float h) {
        return new CamColor(Cam16.Companion.fromJch(j, c, h));
    }

    public int toArgb(ColorViewingConditions conditions) {
        return cam.viewed(conditions.conditions);
    }
}
