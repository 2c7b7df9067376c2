/*
 * A repeating tick posted on SeldaZoOverlay.mainHandler. Kind 1 is the panel's duration clock: it
 * refreshes the duration text and posts itself again a second later, for as long as it is still
 * SeldaZoOverlay.durationTicker; stopDurationTicker ends it.
 */
package timing;

import app.seldazo.SeldaZoOverlay;

public final class TickerRunnable implements Runnable {
    public final int kind;

    public TickerRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 1 && SeldaZoOverlay.durationTicker == this) {
            SeldaZoOverlay.refreshDurationText();
            SeldaZoOverlay.mainHandler.postDelayed(this, 1000L);
        }
    }
}
