/*
 * Checks how the overlay copes when window operations fail and when panel state is missing or
 * partial. A reflection proxy is assigned to SeldaZoOverlay.windowManager so that addView or
 * removeView throws on demand. The tests then check that views are dropped, reasons are answered,
 * and the dialogs and renders fall back as expected.
 */
package app.seldazo;

import static app.seldazo.OverlayChannelTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import com.zhuoxu.ailive.aiyunbo.R;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class OverlayRulesTest extends OverlayTestBase {
    /** A window manager whose addView throws addError and whose removeView throws removeError. */
    private static WindowManager failing(RuntimeException addError, RuntimeException removeError) {
        // Every WindowManager call other than a failing addView or removeView does nothing and
        // returns null.
        return (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[] {WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView") && addError != null) {
                        throw addError;
                    }
                    if (method.getName().equals("removeView") && removeError != null) {
                        throw removeError;
                    }
                    return null;
                });
    }

    @Test
    public void refusedWindowsAnswerTheirReasons() {
        // Maps each refusal exception to the reason string that both the answer and the diagnostic
        // must carry.
        Map<String, RuntimeException> refusals = Map.of(
                "badToken", new WindowManager.BadTokenException(),
                "illegalState", new IllegalStateException(),
                "security", new SecurityException());
        for (Map.Entry<String, RuntimeException> refusal : refusals.entrySet()) {
            SeldaZoOverlay.windowManager = failing(refusal.getValue(), null);
            assertEquals(Map.of("ok", false, "reason", refusal.getKey()), overlay("showPanel", null));
            assertNull(SeldaZoOverlay.panelView);
            assertEquals("showPanel reason=" + refusal.getKey(), lastDiagnostic());
            // The power alert reports the same refusal only as false, with no reason.
            assertEquals(false, overlay("showPowerAlert", null));
            assertNull(SeldaZoOverlay.powerAlertView);
        }
    }

    @Test
    public void refusedDialogsFallBack() {
        overlay("show", null);
        overlay("showPanel", null);
        View panel = SeldaZoOverlay.panelView;
        // The failing manager is installed after the panel is up, so only the dialogs opened from
        // the panel are refused.
        SeldaZoOverlay.windowManager = failing(new WindowManager.BadTokenException(), null);
        panel.findViewById(R.id.live_monitor_no_room_bar).performClick();
        // The link window opened by the no-room bar is refused and leaves neither an input view
        // nor an edit field behind.
        assertNull(SeldaZoOverlay.inputView);
        assertNull(SeldaZoOverlay.inputEditText);
        // Without its confirmation the stop is carried out at once.
        panel.findViewById(R.id.live_monitor_stop_btn).performClick();
        assertTrue(eventNames().contains("onStopLive"));
        assertNull(SeldaZoOverlay.ballView);
    }

    @Test
    public void detachedViewsAreStillDropped() {
        overlay("show", null);
        overlay("showPanel", null);
        events.clear();
        // removeView now throws as if the view were not attached. The overlay must still clear its
        // fields and send the toggle.
        SeldaZoOverlay.windowManager = failing(null, new IllegalArgumentException("not attached"));
        overlay("hidePanel", null);
        assertNull(SeldaZoOverlay.panelView);
        assertEquals(List.of(false), argumentsOf("onPanelToggle"));
        overlay("hide", null);
        assertNull(SeldaZoOverlay.ballView);
    }

    @Test
    public void panelRenderFallsBackForMissingValues() {
        overlay("showPanel", null);
        // powerBalance -1 shows as a dash, like a missing balance. hasLiveRoom false shows the
        // no-room bar with its hint selected.
        overlay("updatePanel", Map.of("isSpeechPaused", true, "powerBalance", -1, "hasLiveRoom", false));
        // Without taskName or startedAtMs, the task name and duration fall back to their defaults.
        assertEquals("当前任务", text(SeldaZoOverlay.taskNameView));
        assertEquals("—", text(SeldaZoOverlay.durationView));
        assertEquals("—", text(SeldaZoOverlay.powerView));
        assertEquals("等待 AI 回复音频", text(SeldaZoOverlay.spokenTextView));
        assertEquals(View.VISIBLE, SeldaZoOverlay.noRoomBar.getVisibility());
        assertEquals(View.GONE, SeldaZoOverlay.interactionBar.getVisibility());
        assertTrue(SeldaZoOverlay.noRoomHintView.isSelected());
        assertEquals(View.GONE, SeldaZoOverlay.panelView.findViewById(R.id.live_monitor_web_btn).getVisibility());

        // A state without isSpeechPaused keeps speech paused; a blank balance shows a dash.
        Map<String, Object> state = new HashMap<>();
        state.put("powerBalance", "  ");
        state.put("latestText", "  ");
        overlay("updatePanel", state);
        assertTrue(SeldaZoOverlay.speechPaused);
        assertEquals("恢复播报", text(SeldaZoOverlay.speechButton));
        assertEquals("—", text(SeldaZoOverlay.powerView));
        // This state lacks hasLiveRoom false, and the no-room bar is hidden again with its hint
        // deselected.
        assertEquals(View.GONE, SeldaZoOverlay.noRoomBar.getVisibility());
        assertFalse(SeldaZoOverlay.noRoomHintView.isSelected());
        // Blank latestText shows the waiting placeholders in both the nickname and the text
        // fields.
        assertEquals("等待互动", text(SeldaZoOverlay.latestNicknameView));
        assertEquals("互动消息会显示在这里", text(SeldaZoOverlay.latestTextView));
        // A balance of "0" shows as 0, unlike -1. speechBusy disables the speech button and fades
        // it to alpha 0.45.
        overlay("updatePanel", Map.of("powerBalance", "0", "speechBusy", true));
        assertEquals("0", text(SeldaZoOverlay.powerView));
        assertFalse(SeldaZoOverlay.speechButton.isEnabled());
        assertEquals(0.45f, SeldaZoOverlay.speechButton.getAlpha(), 0.001f);
    }

    @Test
    public void durationClampsAtZeroAndDoesNotWrapHours() {
        overlay("showPanel", null);
        // A start one minute in the future would give negative elapsed time, which shows as
        // 0:00:00. The double form of startedAtMs is accepted as well.
        overlay("updatePanel", Map.of("startedAtMs", (double) System.currentTimeMillis() + 60000));
        assertEquals("0:00:00", text(SeldaZoOverlay.durationView));
        // 360000000 ms is 100 hours, and the hours field counts past 99 without wrapping.
        overlay("updatePanel", Map.of("startedAtMs", System.currentTimeMillis() - 360000000L));
        assertEquals("100:00:00", text(SeldaZoOverlay.durationView));
        // A later state without startedAtMs keeps the clock.
        overlay("updatePanel", Map.of("durationLabel", "ignored"));
        assertEquals("100:00:00", text(SeldaZoOverlay.durationView));
    }
}
