/*
 * Stand-in for the animation renderer's drawable: it draws the composition as one solid circle
 * and drives its progress with a real ValueAnimator. The renderer is not rebuilt.
 */
package com.airbnb.lottie;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public final class LottieDrawable extends Drawable {
    /** Drives the animation's progress from 0 to 1. */
    public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    /** Tasks waiting for a composition, such as a play asked for before one was set. */
    public final ArrayList<Runnable> lazyCompositionTasks = new ArrayList<>();
    /** What to do once the drawable becomes visible; 1 is nothing. */
    public int onVisibleAction;
    private boolean hasComposition;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setComposition(long durationMs, int color) {
        animator.setDuration(durationMs);
        paint.setColor(color);
        hasComposition = true;
        for (Runnable task : new ArrayList<>(lazyCompositionTasks)) {
            task.run();
        }
        lazyCompositionTasks.clear();
    }

    public void playAnimation() {
        if (!hasComposition) {
            lazyCompositionTasks.add(this::playAnimation);
        } else if (animator.isPaused()) {
            animator.resume();
        } else {
            animator.start();
        }
    }

    /** Pauses the animation. */
    public void pauseAnimation() {
        lazyCompositionTasks.clear();
        animator.pause();
    }

    /** Whether the animation is running and not paused. */
    public boolean isAnimating() {
        return animator.isRunning() && !animator.isPaused();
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
