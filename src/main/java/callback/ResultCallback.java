/*
 * The web side's reply to onSubmitLiveRoomLink. Every answer is handed to the main thread: a
 * success closes the link window through DispatchRunnable 7, while an error or a missing handler
 * unlocks it with the failure tip (DelayedActionRunnable 1 and 2).
 */
package callback;

import android.content.Context;

import app.seldazo.DelayedActionRunnable;
import app.seldazo.SeldaZoOverlay;
import app.ui.DispatchRunnable;

import io.flutter.plugin.common.MethodChannel.Result;

public final class ResultCallback implements Result {
    public final int kind;
    public final Context context;

    public ResultCallback(int kind, Context context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void success(Object result) {
        SeldaZoOverlay.mainHandler.post(new DispatchRunnable(7, result, this.context));
    }

    @Override
    public final void error(String code, String message, Object details) {
        SeldaZoOverlay.mainHandler.post(new DelayedActionRunnable(this.context, 1));
    }

    @Override
    public final void notImplemented() {
        SeldaZoOverlay.mainHandler.post(new DelayedActionRunnable(this.context, 2));
    }
}
