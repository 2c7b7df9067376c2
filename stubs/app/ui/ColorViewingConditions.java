/* Stand-in for the CAM16 viewing conditions; delegates to materialkolor ViewingConditions. */
package app.ui;

import com.materialkolor.hct.ViewingConditions;

public final class ColorViewingConditions {
    public static final ColorViewingConditions DEFAULT =
            new ColorViewingConditions(ViewingConditions.Companion.getDEFAULT());
    final ViewingConditions conditions;

    private ColorViewingConditions(ViewingConditions conditions) {
        this.conditions = conditions;
    }
}
