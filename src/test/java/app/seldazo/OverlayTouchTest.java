/*
 * Works the overlay through touches and clicks on its views: dragging the ball and the panel
 * header, the panel buttons, the stop confirmation, the live-room link window and the power alert.
 * It also covers the ticking duration clock and a ball animation that fails to load. The screen
 * qualifier fixes the screen size so the drag bounds come out the same on every run. Replies to
 * the events the overlay sends come from webReply, so a link submission can meet success, ok
 * false, a thrown exception or notImplemented.
 */
package app.seldazo;

import static app.seldazo.OverlayChannelTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.zhuoxu.ailive.aiyunbo.R;

import com.airbnb.lottie.LottieAnimationView;

import java.net.SocketException;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import web.WebViewState;

@Config(qualifiers = "w800dp-h1200dp")
public class OverlayTouchTest extends OverlayTestBase {
    private static void touch(View view, int action, float x, float y) {
        // Builds a one-pointer event with zero times and no meta state. It is recycled after
        // dispatch because obtain draws it from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void click(int id) {
        View root = SeldaZoOverlay.panelView;
        root.findViewById(id).performClick();
    }

    @Test
    public void ballTapTogglesThePanelAndDragMovesItWithinBounds() {
        overlay("show", null);
        View ball = SeldaZoOverlay.ballView;
        // The release lands 5 and 4 pixels from the press, which still counts as a tap and opens
        // the panel.
        touch(ball, MotionEvent.ACTION_DOWN, 100, 100);
        touch(ball, MotionEvent.ACTION_UP, 105, 104);
        assertNotNull(SeldaZoOverlay.panelView);
        // A second tap closes the panel again, so the web side hears onPanelToggle true and then
        // false.
        touch(ball, MotionEvent.ACTION_DOWN, 100, 100);
        touch(ball, MotionEvent.ACTION_UP, 100, 100);
        assertNull(SeldaZoOverlay.panelView);
        assertEquals(List.of(true, false), argumentsOf("onPanelToggle"));

        int startX = SeldaZoOverlay.ballParams.x;
        int startY = SeldaZoOverlay.ballParams.y;
        // The ball moves by exactly the finger's offset: 50 to the right and 30 down.
        touch(ball, MotionEvent.ACTION_DOWN, 300, 300);
        touch(ball, MotionEvent.ACTION_MOVE, 350, 330);
        assertEquals(startX + 50, SeldaZoOverlay.ballParams.x);
        assertEquals(startY + 30, SeldaZoOverlay.ballParams.y);
        // Dragged far left, the ball stops at its lowest x; a drag is no tap.
        touch(ball, MotionEvent.ACTION_MOVE, -3000, 300);
        assertEquals(-13, SeldaZoOverlay.ballParams.x);
        touch(ball, MotionEvent.ACTION_UP, -3000, 300);
        assertNull(SeldaZoOverlay.panelView);
    }

    @Test
    public void headerDragMovesThePanelPastTheSlopWithinTheScreen() {
        overlay("showPanel", null);
        idle();
        View header = SeldaZoOverlay.panelView.findViewById(R.id.live_monitor_header);
        touch(header, MotionEvent.ACTION_DOWN, 100, 100);
        // A move of 6 and 7 pixels stays within the touch slop, so the panel does not move yet.
        touch(header, MotionEvent.ACTION_MOVE, 106, 107);
        assertEquals(0, SeldaZoOverlay.panelParams.x);
        // Once past the slop, the panel follows the whole offset from the press, 40 right and 20
        // up, not the offset measured from where the slop was crossed.
        touch(header, MotionEvent.ACTION_MOVE, 140, 80);
        assertEquals(40, SeldaZoOverlay.panelParams.x);
        assertEquals(-20, SeldaZoOverlay.panelParams.y);
        touch(header, MotionEvent.ACTION_MOVE, 5000, 100);
        // A drag far to the right stops where x equals 400 minus half the panel's width.
        assertEquals(400 - SeldaZoOverlay.panelView.getWidth() / 2, SeldaZoOverlay.panelParams.x);
        touch(header, MotionEvent.ACTION_UP, 5000, 100);
    }

    @Test
    public void collapseTakesThePanelDown() {
        overlay("showPanel", null);
        events.clear();
        // Collapsing sends the panel toggle first and onCollapsePanel after it.
        click(R.id.live_monitor_collapse);
        assertNull(SeldaZoOverlay.panelView);
        assertEquals(List.of("onPanelToggle", "onCollapsePanel"), eventNames());
    }

    @Test
    public void speechButtonPausesAndResumes() {
        overlay("showPanel", null);
        events.clear();
        // Pausing from the panel relabels the button, dims the spoken-text bar to 0.46, clears the
        // text's selection and stores isSpeechPaused in pendingState.
        click(R.id.live_monitor_speech_btn);
        assertEquals("恢复播报", text(SeldaZoOverlay.speechButton));
        assertEquals(0.46f, SeldaZoOverlay.spokenBar.getAlpha(), 0.001f);
        assertFalse(SeldaZoOverlay.spokenTextView.isSelected());
        assertEquals(true, SeldaZoOverlay.pendingState.get("isSpeechPaused"));
        click(R.id.live_monitor_speech_btn);
        assertEquals("暂停播报", text(SeldaZoOverlay.speechButton));
        assertTrue(SeldaZoOverlay.spokenTextView.isSelected());
        // Each click also sends its event: pause first, then resume.
        assertEquals(List.of("onPauseSpeech", "onResumeSpeech"), eventNames());
    }

    @Test
    public void stopAsksFirstAndStopsTheLiveOnOk() {
        overlay("show", null);
        overlay("updatePanel", Map.of("taskName", "晚间带货"));
        overlay("showPanel", null);
        // Stop first opens a confirmation that names the task from the last updatePanel, set in
        // corner brackets.
        click(R.id.live_monitor_stop_btn);
        View confirm = SeldaZoOverlay.hintView;
        assertTrue(text(confirm.findViewById(R.id.live_monitor_confirm_message)).contains("「晚间带货」"));
        confirm.findViewById(R.id.live_monitor_confirm_cancel).performClick();
        assertNull(SeldaZoOverlay.hintView);
        click(R.id.live_monitor_stop_btn);
        // A tap on the hint view itself, outside the buttons, also closes the confirmation without
        // stopping, and the ball stays.
        SeldaZoOverlay.hintView.performClick();
        assertNull(SeldaZoOverlay.hintView);
        assertNotNull(SeldaZoOverlay.ballView);
        events.clear();
        click(R.id.live_monitor_stop_btn);
        // OK carries out the stop: the confirmation, the ball and the panel all go, and onStopLive
        // is sent.
        SeldaZoOverlay.hintView.findViewById(R.id.live_monitor_confirm_ok).performClick();
        assertNull(SeldaZoOverlay.hintView);
        assertNull(SeldaZoOverlay.ballView);
        assertNull(SeldaZoOverlay.panelView);
        assertTrue(eventNames().contains("onStopLive"));
        // The closing tip appears only after the main looper runs, so it is posted rather than
        // shown directly.
        idle();
        assertEquals("直播已关闭，停止消耗时长。", text(SeldaZoOverlay.toastView));
    }

    @Test
    public void noRoomBarOpensTheLinkWindowAndSubmitsTheLink() {
        overlay("showPanel", null);
        overlay("updatePanel", Map.of("hasLiveRoom", false));
        click(R.id.live_monitor_no_room_bar);
        View input = SeldaZoOverlay.inputView;
        // With an empty clipboard, paste only shows a tip and leaves the field alone.
        input.findViewById(R.id.live_monitor_set_room_paste).performClick();
        assertEquals("剪贴板为空", text(SeldaZoOverlay.toastView));
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText("link", "https://live.example/123"));
        input.findViewById(R.id.live_monitor_set_room_paste).performClick();
        assertEquals("https://live.example/123", SeldaZoOverlay.inputEditText.getText().toString());

        // The web side will answer the submission with ok true and a padded message. The runtime
        // flag is set so that a saved link resumes the WebView timers.
        webReply = Map.of("ok", true, "message", " 已保存 ");
        WebViewState.liveRuntimeActive = true;
        events.clear();
        // While the reply is pending the window is locked: inputSubmitting is set, the button
        // shows the saving label, and the field is disabled.
        SeldaZoOverlay.confirmButton.performClick();
        assertEquals(List.of(Map.of("liveUrl", "https://live.example/123")), argumentsOf("onSubmitLiveRoomLink"));
        assertTrue(SeldaZoOverlay.inputSubmitting);
        assertEquals("正在保存…", text(SeldaZoOverlay.confirmButton));
        assertFalse(SeldaZoOverlay.inputEditText.isEnabled());
        // Running the looper delivers the reply through ResultCallback. The window closes, the
        // trimmed message is shown, and the timers are resumed once.
        idle();
        assertNull(SeldaZoOverlay.inputView);
        assertNull(input.getParent());
        assertEquals("已保存", text(SeldaZoOverlay.toastView));
        assertEquals(1, TimerCountingWebView.resumes);
    }

    @Test
    public void aFailedOrUnansweredSubmitUnlocksTheLinkWindow() {
        overlay("showPanel", null);
        click(R.id.live_monitor_no_room_bar);
        // notImplemented, a thrown exception and ok false each end with the window unlocked and
        // the confirm label restored.
        for (Object reply : new Object[] {NOT_IMPLEMENTED, new IllegalStateException("down"), Map.of("ok", false)}) {
            webReply = reply;
            SeldaZoOverlay.confirmButton.performClick();
            idle();
            assertFalse(SeldaZoOverlay.inputSubmitting);
            assertEquals("确定", text(SeldaZoOverlay.confirmButton));
            assertTrue(SeldaZoOverlay.inputEditText.isEnabled());
        }
        // The failure tip left on screen is the one from the last reply, ok false.
        assertEquals("保存直播间链接失败，请稍后重试", text(SeldaZoOverlay.toastView));
        // Without a bridge the link cannot go out: a tip, and the window stays editable.
        SeldaZoOverlay.eventBridge = null;
        SeldaZoOverlay.confirmButton.performClick();
        assertFalse(SeldaZoOverlay.inputSubmitting);
        assertEquals("直播状态已变化，请重新开播后设置直播间", text(SeldaZoOverlay.toastView));
    }

    @Test
    public void webButtonBringsTheAppBackForTheInspector() {
        overlay("showPanel", null);
        events.clear();
        // The web button collapses the panel, sets pending_open_web and starts MainActivity, which
        // brings the app forward.
        click(R.id.live_monitor_web_btn);
        assertNull(SeldaZoOverlay.panelView);
        assertTrue(activity.getSharedPreferences("live_monitor_overlay", 0).getBoolean("pending_open_web", false));
        assertEquals("com.ailive.yuntu.MainActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("onPanelToggle", "onCollapsePanel", "onOpenWebInspector"), eventNames());
    }

    @Test
    public void powerAlertOkDismissesIt() {
        overlay("showPowerAlert", Map.of("remaining", 3));
        // A tap on the card itself leaves the alert up; only the OK button dismisses it.
        SeldaZoOverlay.powerAlertView.findViewById(R.id.live_monitor_power_alert_card).performClick();
        assertNotNull(SeldaZoOverlay.powerAlertView);
        SeldaZoOverlay.powerAlertView.findViewById(R.id.live_monitor_power_alert_ok).performClick();
        assertNull(SeldaZoOverlay.powerAlertView);
        assertEquals(List.of("onPowerAlertDismissed"), eventNames());
    }

    @Test
    public void durationClockTicksWhileThePanelIsUp() {
        // 3725200 ms is 1 h 2 min 5.2 s, shown as 1:02:05 with the fraction dropped.
        overlay("updatePanel", Map.of("startedAtMs", System.currentTimeMillis() - 3725200L));
        overlay("showPanel", null);
        assertEquals("1:02:05", text(SeldaZoOverlay.durationView));
        // The looper's clock is not the wall clock: move the start back as each second passes.
        for (String expected : new String[] {"1:02:06", "1:02:07"}) {
            SeldaZoOverlay.startTimeMillis -= 1000L;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(expected, text(SeldaZoOverlay.durationView));
        }
        View duration = SeldaZoOverlay.durationView;
        overlay("hidePanel", null);
        SeldaZoOverlay.startTimeMillis = 0L;
        // After hidePanel the ticker has stopped, so even a start time of 0 leaves the old
        // duration view unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1:02:07", text(duration));
    }

    @Test
    public void aBallAnimationThatFailsToLoadHidesTheBall() {
        overlay("show", null);
        // A drawable that is not an animation fails to load, and the overlay's failure handling
        // takes the ball down.
        SeldaZoOverlay.ballView.setAnimation(R.drawable.live_monitor_toast_bg);
        assertNull(SeldaZoOverlay.ballView);
        // The library's default listener logs network errors and throws the rest.
        LottieAnimationView view = new LottieAnimationView(activity);
        assertThrows(IllegalStateException.class, () -> view.setAnimation(R.drawable.live_monitor_toast_bg));
        // CompositionErrorCallback with kind 1 logs a socket error under the LOTTIE tag instead of
        // throwing.
        new CompositionErrorCallback(1).onResult(new SocketException("offline"));
        assertEquals("Unable to load composition.", ShadowLog.getLogsForTag("LOTTIE").get(0).msg);
    }
}
