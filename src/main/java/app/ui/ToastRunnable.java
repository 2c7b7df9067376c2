/*
 * Removes the live-monitor overlay tip when run, the delayed dismiss posted after a tip is shown;
 * instances built with a TypefaceCallback do nothing.
 */
package app.ui;

import app.seldazo.SeldaZoOverlay;

import support.TypefaceCallback;

public final class ToastRunnable implements Runnable {
    // kind 0 does nothing; any other kind removes the overlay tip
    public final int kind;

    public ToastRunnable() {
        this.kind = 1;
    }

    public ToastRunnable(TypefaceCallback callback) {
        this.kind = 0;
    }

    @Override
    public final void run() {
        if (this.kind != 0) {
            SeldaZoOverlay.removeTip();
        }
    }
}
