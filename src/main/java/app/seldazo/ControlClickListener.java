/*
 * Turns taps inside the live monitor overlay into SeldaZoOverlay actions chosen by the
 * actionId fixed at construction, so one listener class serves many views. OverlayClickListener
 * wires its windows with these ids: 1 and 7 (7 falls to default) close the link-input window, 2
 * and 3 remove the stop-confirm window, and 6 sits on the dialog cards. Bridge events go out only
 * when SeldaZoOverlay.eventBridge is set, and the local change happens either way.
 */
package app.seldazo;

import android.view.View;

import bridge.WebBridge;

public final class ControlClickListener implements View.OnClickListener {
    public final int actionId;

    public ControlClickListener(int actionId) {
        this.actionId = actionId;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                SeldaZoOverlay.INSTANCE.hidePanel(true);
                WebBridge collapseBridge = SeldaZoOverlay.eventBridge;
                if (collapseBridge != null) {
                    collapseBridge.invokeMethod("onCollapsePanel", null, null);
                }
                return;
            case 1:
                SeldaZoOverlay.INSTANCE.hideInput(true);
                return;
            case 2:
                SeldaZoOverlay.INSTANCE.removeHint();
                return;
            case 3:
                SeldaZoOverlay.INSTANCE.removeHint();
                return;
            case 4:
                // The event below is chosen from speechPaused as read after updateSpeechState
                // returns, so it reports whatever state that call left rather than the value
                // before the tap.
                SeldaZoOverlay.INSTANCE.updateSpeechState(!SeldaZoOverlay.speechPaused, false);
                if (SeldaZoOverlay.speechPaused) {
                    WebBridge pauseBridge = SeldaZoOverlay.eventBridge;
                    if (pauseBridge != null) {
                        pauseBridge.invokeMethod("onPauseSpeech", null, null);
                    }
                } else {
                    WebBridge resumeBridge = SeldaZoOverlay.eventBridge;
                    if (resumeBridge != null) {
                        resumeBridge.invokeMethod("onResumeSpeech", null, null);
                    }
                }
                return;
            case 5:
                SeldaZoOverlay.INSTANCE.dismissPowerAlert(true);
                return;
            case 6:
                // Swallows taps on the card so they don't reach the backdrop
                return;
            default:
                SeldaZoOverlay.INSTANCE.hideInput(true);
                return;
        }
    }
}
