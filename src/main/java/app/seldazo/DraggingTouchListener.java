/*
 * Lets the panel window be dragged only after the finger moves beyond a slop, writing positions
 * into the shared SeldaZoOverlay.panelParams. Action 0 records the start and clears
 * isDragging, and actions 1 and 3 clear it. Each move then sets the position from the recorded
 * start plus the full finger offset.
 */
package app.seldazo;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;

import androidx.core.math.MathUtils;

public final class DraggingTouchListener implements View.OnTouchListener {
    public final Context context;
    public final View view;
    public float touchDownRawX;
    public float touchDownRawY;
    public int initialWindowX;
    public int initialWindowY;
    public boolean isDragging;

    public DraggingTouchListener(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        WindowManager.LayoutParams layoutParams = SeldaZoOverlay.panelParams;
        if (layoutParams == null) {
            return false;
        }
        ViewManager windowManager = SeldaZoOverlay.windowManager;
        if (windowManager == null) {
            return false;
        }
        int action = motionEvent.getAction();
        if (action != 0) {
            if (action == 1 || action == 3) {
                this.isDragging = false;
                return true;
            }
            if (action != 2) {
                return false;
            }
            float rawX = motionEvent.getRawX() - this.touchDownRawX;
            float rawY = motionEvent.getRawY() - this.touchDownRawY;
            boolean dragging = this.isDragging;
            Context context = this.context;
            // Dragging starts only once the finger has moved past the touch slop
            if (!dragging) {
                float abs = Math.abs(rawX);
                // Once either offset passes dpToPx(context, 8), the whole offset is applied at
                // once, so the panel jumps to catch up with the finger instead of lagging behind
                // by the slop.
                if (abs > SeldaZoOverlay.dpToPx(context, 8) || Math.abs(rawY) > SeldaZoOverlay.dpToPx(context, 8)) {
                    this.isDragging = true;
                }
            }
            if (this.isDragging) {
                layoutParams.x = this.initialWindowX + ((int) rawX);
                layoutParams.y = this.initialWindowY + ((int) rawY);
                View panel = this.view;
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int width = panel.getWidth() / 2;
                int height = panel.getHeight() / 2;
                // The limits passed to clamp are symmetric around zero: half the screen minus half
                // the panel on each axis. With a 1080 px width and a 600 px panel, x is given -240
                // and 240. Math.max keeps the limit from going negative when the panel is wider
                // than the screen.
                int maxX = Math.max(0, (displayMetrics.widthPixels / 2) - width);
                int maxY = Math.max(0, (displayMetrics.heightPixels / 2) - height);
                layoutParams.x = MathUtils.clamp(layoutParams.x, -maxX, maxX);
                layoutParams.y = MathUtils.clamp(layoutParams.y, -maxY, maxY);
                windowManager.updateViewLayout(this.view, layoutParams);
            }
            return true;
        }
        // Returning true for action 0 is what lets this view receive the rest of the gesture.
        this.initialWindowX = layoutParams.x;
        this.initialWindowY = layoutParams.y;
        this.touchDownRawX = motionEvent.getRawX();
        this.touchDownRawY = motionEvent.getRawY();
        this.isDragging = false;
        return true;
    }
}
