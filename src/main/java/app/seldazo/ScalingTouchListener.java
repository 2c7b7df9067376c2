/*
 * Moves the floating ball window on drag and turns a short press into a tap that opens or closes
 * the panel. Each gesture starts from the window position and raw touch point recorded on action
 * 0. Every move sets the position from those values plus the total finger offset, so rounding
 * never accumulates. Positions go into the shared SeldaZoOverlay.ballParams and are pushed
 * with updateViewLayout. The ball shrinks to 93% while pressed and scales back on actions 1 and 3.
 */
package app.seldazo;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;

import androidx.core.math.MathUtils;

public final class ScalingTouchListener implements View.OnTouchListener {
    public final Context context;
    public final LottieAnimationView target;
    public float touchDownRawX;
    public float touchDownRawY;
    public int initialWindowX;
    public int initialWindowY;

    public ScalingTouchListener(Context context, LottieAnimationView view) {
        this.context = context;
        this.target = view;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        WindowManager.LayoutParams layoutParams = SeldaZoOverlay.ballParams;
        // Without ball params or a window manager the event is not consumed.
        if (layoutParams == null) {
            return false;
        }
        ViewManager windowManager = SeldaZoOverlay.windowManager;
        if (windowManager == null) {
            return false;
        }
        int action = motionEvent.getAction();
        Context context = this.context;
        if (action == 0) {
            this.initialWindowX = layoutParams.x;
            this.initialWindowY = layoutParams.y;
            this.touchDownRawX = motionEvent.getRawX();
            this.touchDownRawY = motionEvent.getRawY();
            this.target.animate().scaleX(0.93f).scaleY(0.93f).setDuration(100L).start();
            return true;
        }
        if (action == 1) {
            this.target.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100L).start();
            float absX = Math.abs(motionEvent.getRawX() - this.touchDownRawX);
            float absY = Math.abs(motionEvent.getRawY() - this.touchDownRawY);
            SeldaZoOverlay seldaZoOverlay = SeldaZoOverlay.INSTANCE;
            // Only a short movement counts as a tap that toggles the panel
            if (absX >= SeldaZoOverlay.dpToPx(context, 8) || absY >= SeldaZoOverlay.dpToPx(context, 8)) {
                return true;
            }
            if (SeldaZoOverlay.panelView != null) {
                SeldaZoOverlay.hidePanel(true);
                return true;
            }
            seldaZoOverlay.showPanel(null);
            return true;
        }
        if (action == 2) {
            // The position follows the finger offset: a finger 50 px right of where it went down
            // turns a starting x of 300 into 350.
            layoutParams.x = this.initialWindowX + ((int) (motionEvent.getRawX() - this.touchDownRawX));
            layoutParams.y = this.initialWindowY + ((int) (motionEvent.getRawY() - this.touchDownRawY));
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int overhang = SeldaZoOverlay.dpToPx(context, 24);
            int minX = SeldaZoOverlay.dpToPx(context, -13);
            // The bounds let the ball hang past the edges. x runs from dpToPx(context, -13) up to
            // screen width minus ball width plus the overhang, and y runs from minus the overhang
            // to height minus ball height plus it. With a 1080 px width, a 150 px ball and a 72 px
            // overhang, the x upper bound is 1002. Math.max keeps each upper bound at or above its
            // lower one when the ball outsizes the screen.
            int maxX = Math.max(minX, (displayMetrics.widthPixels - this.target.getWidth()) + overhang);
            int maxY = Math.max(-overhang, (displayMetrics.heightPixels - this.target.getHeight()) + overhang);
            layoutParams.x = MathUtils.clamp(layoutParams.x, minX, maxX);
            layoutParams.y = MathUtils.clamp(layoutParams.y, -overhang, maxY);
            windowManager.updateViewLayout(this.target, layoutParams);
            return true;
        }
        if (action != 3) {
            return false;
        }
        this.target.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100L).start();
        return true;
    }
}
