/*
 * Stand-in for the animation renderer's drawable: it draws the composition as one solid circle
 * and drives its progress with a real ValueAnimator. The renderer is not rebuilt.
 */
package j4;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public final class x_2 extends Drawable {
    /** Drives the animation's progress from 0 to 1. */
    public final ValueAnimator k = ValueAnimator.ofFloat(0f, 1f);
    /** Tasks waiting for a composition, such as a play asked for before one was set. */
    public final ArrayList<Runnable> o = new ArrayList<>();
    /** What to do once the drawable becomes visible; 1 is nothing. */
    public int Y;
    private boolean hasComposition;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setComposition(long durationMs, int color) {
        k.setDuration(durationMs);
        paint.setColor(color);
        hasComposition = true;
        for (Runnable task : new ArrayList<>(o)) {
            task.run();
        }
        o.clear();
    }

    public void playAnimation() {
        if (!hasComposition) {
            o.add(this::playAnimation);
        } else if (k.isPaused()) {
            k.resume();
        } else {
            k.start();
        }
    }

    /** Pauses the animation. */
    public void j() {
        o.clear();
        k.pause();
    }

    /** Whether the animation is running and not paused. */
    public boolean i() {
        return k.isRunning() && !k.isPaused();
    }

    @Override
    public void draw(Canvas canvas) {
        if (hasComposition) {
            canvas.drawOval(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
