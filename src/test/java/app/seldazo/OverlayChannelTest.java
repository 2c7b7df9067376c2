/*
 * Drives the overlay channel the way the web side would. Each test checks the method's answer, the
 * windows left in SeldaZoOverlay's static fields, and the events and diagnostics sent back. Tests
 * run with the overlay permission granted; the no-permission branches are reached by revoking it
 * through ShadowSettings. Most answers are maps with ok, reason, panelAttached and ballAttached
 * keys, so the expected maps also record that reply format.
 */
package app.seldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.zhuoxu.ailive.aiyunbo.R;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import web.WebViewState;

public class OverlayChannelTest extends OverlayTestBase {
    @Test
    public void permissionIsCheckedAndRequestedOnlyWhenMissing() {
        assertEquals(true, overlay("isPermissionGranted", null));
        // requestPermission answers false in both cases. Only the started intent shows whether a
        // settings screen was opened; with permission already granted, none is.
        assertEquals(false, overlay("requestPermission", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Once the permission is revoked, the next request opens the system overlay-permission
        // screen.
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(false, overlay("isPermissionGranted", null));
        assertEquals(false, overlay("requestPermission", null));
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void showAddsTheAnimatedBall() {
        // A first show attaches only the ball. The panel stays down until showPanel is called.
        assertEquals(Map.of("ok", true, "panelAttached", false, "ballAttached", true), overlay("show", null));
        assertNotNull(SeldaZoOverlay.ballView.getParent());
        assertTrue(SeldaZoOverlay.ballAnimationView.lottieDrawable.isAnimating());
        assertEquals("showBall ok ballAttached=true panelAttached=false", lastDiagnostic());
        // A repeated show keeps the same ball.
        Object ball = SeldaZoOverlay.ballView;
        // On a repeated show, isSpeechPaused true stops the existing ball's animation rather than
        // building a new ball.
        overlay("show", Map.of("isSpeechPaused", true));
        assertSame(ball, SeldaZoOverlay.ballView);
        assertFalse(SeldaZoOverlay.ballAnimationView.lottieDrawable.isAnimating());
    }

    @Test
    public void showWithoutPermissionAnswersItsReason() {
        ShadowSettings.setCanDrawOverlays(false);
        // Without the permission, show fails before any ball view is created.
        assertEquals(Map.of("ok", false, "reason", "noPermission"), overlay("show", null));
        assertNull(SeldaZoOverlay.ballView);
    }

    @Test
    public void updateBallPausesAndResumesTheAnimation() {
        // Before any show there is no ball to update, and the answer says so with reason
        // ballMissing.
        assertEquals(Map.of("ok", false, "reason", "ballMissing", "ballAttached", false),
                overlay("updateBall", Map.of("isSpeechPaused", true)));
        overlay("show", null);
        overlay("updateBall", Map.of("isSpeechPaused", true));
        assertFalse(SeldaZoOverlay.ballAnimationView.lottieDrawable.isAnimating());
        // Besides pausing the animation, updateBall stores the pause flag in speechPaused.
        assertTrue(SeldaZoOverlay.speechPaused);
        assertEquals(Map.of("ok", true, "panelAttached", false, "ballAttached", true),
                overlay("updateBall", Map.of("isSpeechPaused", false)));
        assertTrue(SeldaZoOverlay.ballAnimationView.lottieDrawable.isAnimating());
    }

    @Test
    public void hideTakesEverythingDownAndStopsTheClock() {
        // A start time followed by a visible panel sets up the duration ticker. hide must then
        // clear the ticker along with the start time.
        overlay("show", null);
        overlay("updatePanel", Map.of("startedAtMs", System.currentTimeMillis()));
        overlay("showPanel", null);
        assertNotNull(SeldaZoOverlay.durationTicker);
        // Unlike show, hide answers null rather than a status map.
        assertNull(overlay("hide", null));
        assertNull(SeldaZoOverlay.ballView);
        assertNull(SeldaZoOverlay.panelView);
        assertNull(SeldaZoOverlay.durationTicker);
        assertNull(SeldaZoOverlay.startTimeMillis);
        assertEquals("hideBall ok", lastDiagnostic());
    }

    @Test
    public void showPanelBuildsOrReusesThePanel() {
        overlay("show", null);
        // Rendering stores the pause state, so the answer summarizes it.
        assertEquals(Map.of("ok", true, "panelAttached", true, "ballAttached", true, "hasLatest", false,
                "hasSpoken", false, "spokenLen", 0), overlay("showPanel", null));
        View panel = SeldaZoOverlay.panelView;
        assertNotNull(panel.getParent());
        // Putting the panel up sends onPanelToggle to the web side with true.
        assertEquals(List.of(true), argumentsOf("onPanelToggle"));
        // The panel is moved before the second showPanel. The same view is reused, but its x goes
        // back to 0.
        SeldaZoOverlay.panelParams.x = 40;
        overlay("showPanel", null);
        assertSame(panel, SeldaZoOverlay.panelView);
        assertEquals(0, SeldaZoOverlay.panelParams.x);
        assertEquals("showPanel reuse ok panelAttached=true", lastDiagnostic());
    }

    @Test
    public void showPanelFailsWithoutContextOrPermission() {
        // Calling showPanel directly with a null context is how the noContext reason is reached
        // here.
        assertEquals(Map.of("ok", false, "reason", "noContext"), SeldaZoOverlay.INSTANCE.showPanel(null));
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(Map.of("ok", false, "reason", "noPermission"), overlay("showPanel", null));
        assertNull(SeldaZoOverlay.panelView);
    }

    @Test
    public void updatePanelRendersTheState() {
        overlay("showPanel", null);
        Map<String, Object> state = new HashMap<>();
        state.put("taskName", "  晚间带货 ");
        state.put("durationLabel", "12分钟");
        // The value 12.7 shows as 12, so the online count drops the fraction rather than rounding.
        state.put("onlineNumber", 12.7);
        // memberCount is displayed exactly as given, even when it is text rather than a number.
        state.put("memberCount", "1万+");
        state.put("powerBalance", 80);
        state.put("latestNickname", "小王");
        state.put("latestText", "你好");
        state.put("spokenText", "欢迎");
        state.put("isSpeechPaused", true);
        state.put("stopBusy", true);
        state.put("showWebInspectorEntry", true);
        state.put("replyCount", 4);
        Map<?, ?> answer = (Map<?, ?>) overlay("updatePanel", state);
        // spokenLen counts the two characters of spokenText, and replyCount is echoed back.
        // ballAttached is false because show was never called.
        assertEquals(Map.of("ok", true, "panelAttached", true, "ballAttached", false, "hasLatest", true,
                "hasSpoken", true, "spokenLen", 2, "replyCount", 4), answer);
        assertEquals("晚间带货", text(SeldaZoOverlay.taskNameView));
        assertEquals("12分钟", text(SeldaZoOverlay.durationView));
        assertEquals("12", text(SeldaZoOverlay.onlineView));
        assertEquals("1万+", text(SeldaZoOverlay.memberView));
        // No interactionCount was sent, so the interaction field shows a dash.
        assertEquals("—", text(SeldaZoOverlay.interactionView));
        assertEquals("80", text(SeldaZoOverlay.powerView));
        assertEquals("小王", text(SeldaZoOverlay.latestNicknameView));
        assertEquals("欢迎", text(SeldaZoOverlay.spokenTextView));
        // With isSpeechPaused true the speech button offers to resume. stopBusy disables only the
        // stop button, and the speech button stays enabled.
        assertEquals("恢复播报", text(SeldaZoOverlay.speechButton));
        assertTrue(SeldaZoOverlay.speechButton.isEnabled());
        assertFalse(SeldaZoOverlay.stopButton.isEnabled());
        // showWebInspectorEntry true makes the web-inspector button visible.
        assertEquals(View.VISIBLE, SeldaZoOverlay.panelView.findViewById(R.id.live_monitor_web_btn).getVisibility());
        assertTrue(SeldaZoOverlay.speechPaused);
    }

    @Test
    public void updatePanelWithoutPanelSendsASummary() {
        // With no panel the state is only summarized. latestText counts because text remains after
        // trimming, blank spokenText gives hasSpoken false and spokenLen 0, and 3.7 for
        // interactionCount is answered as 3.
        Map<String, Object> state = Map.of("latestText", "  hi ", "spokenText", "   ", "interactionCount", 3.7);
        assertEquals(Map.of("ok", true, "panelAttached", false, "ballAttached", false, "hasLatest", true,
                "hasSpoken", false, "spokenLen", 0, "interactionCount", 3), overlay("updatePanel", state));
        assertEquals("updatePanel panelAttached=false hasLatest=true hasSpoken=false spokenLen=0 interaction=3 reply=null",
                lastDiagnostic());
        // A non-map argument yields a diagnostic with values=null, and pendingState is still null
        // after both calls.
        overlay("updatePanel", "not a map");
        assertEquals("updatePanel panelAttached=false values=null", lastDiagnostic());
        assertNull(SeldaZoOverlay.pendingState);
    }

    @Test
    public void hidePanelTakesThePanelDown() {
        overlay("showPanel", null);
        // Clearing the events first lets the check below see only the toggle that hidePanel sends.
        events.clear();
        assertEquals(Map.of("ok", true, "panelAttached", false, "ballAttached", false), overlay("hidePanel", null));
        assertNull(SeldaZoOverlay.panelView);
        assertEquals(List.of(false), argumentsOf("onPanelToggle"));
    }

    @Test
    public void showToastShowsATipThatGoesAway() {
        // showToast answers null and shows the trimmed message in an overlay tip view.
        assertNull(overlay("showToast", Map.of("message", " 已连接 ")));
        TextView tip = SeldaZoOverlay.toastView;
        assertEquals("已连接", text(tip));
        assertNotNull(tip.getParent());
        // The tip is still up at 2499 ms of looper time and gone at 2500 ms, so it lasts two and a
        // half seconds.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2499));
        assertSame(tip, SeldaZoOverlay.toastView);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNull(SeldaZoOverlay.toastView);
        assertNull(tip.getParent());
    }

    @Test
    public void showToastWithoutPermissionIsAPlainToast() {
        ShadowSettings.setCanDrawOverlays(false);
        overlay("showToast", Map.of("message", "已连接"));
        assertEquals("已连接", ShadowToast.getTextOfLatestToast());
        assertNull(SeldaZoOverlay.toastView);
        // Without the permission, the first message went to a system toast. A blank message and a
        // message under the wrong key show nothing, which leaves the toast count at one.
        overlay("showToast", Map.of("message", "   "));
        overlay("showToast", Map.of("text", "wrong key"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void powerAlertShowsAndDismisses() {
        // showPowerAlert answers true once the alert window is up. forcedStop together with
        // dueToLowPower gives the forced-stop title and shows the message line.
        assertEquals(true, overlay("showPowerAlert", Map.of("forcedStop", true, "dueToLowPower", true)));
        View alert = SeldaZoOverlay.powerAlertView;
        assertEquals("\u76f4\u64ad\u5df2\u88ab\u5f3a\u5236\u5173\u95ed", text(alert.findViewById(R.id.live_monitor_power_alert_title)));
        assertEquals(View.VISIBLE, alert.findViewById(R.id.live_monitor_power_alert_message).getVisibility());
        overlay("showPowerAlert", Map.of("forcedStop", true));
        // The earlier alert is replaced without telling the web side.
        assertNull(alert.getParent());
        assertEquals(List.of(), eventNames());
        // The replacement alert was sent without dueToLowPower, and its message line is hidden.
        assertEquals(View.GONE, SeldaZoOverlay.powerAlertView.findViewById(R.id.live_monitor_power_alert_message).getVisibility());
        // Dismissing through the channel answers null and sends onPowerAlertDismissed, which the
        // replacement above did not.
        assertNull(overlay("dismissPowerAlert", null));
        assertNull(SeldaZoOverlay.powerAlertView);
        assertEquals(List.of("onPowerAlertDismissed"), eventNames());
        ShadowSettings.setCanDrawOverlays(false);
        // Without the permission the alert is refused and the answer is false.
        assertEquals(false, overlay("showPowerAlert", null));
    }

    @Test
    public void lowBalanceWarningParsesRemaining() {
        // Each pair is the remaining value sent and the amount expected in the warning message. A
        // leading sign is accepted. Values outside the int range, empty or sign-only text, and
        // text with any other character give 0. The escaped character case is expected to read as
        // 3.
        String[][] cases = {
            {"42", "42"}, {"+7", "7"}, {"-5", "-5"}, {"-2147483648", "-2147483648"}, {"2147483647", "2147483647"},
            {"2147483648", "0"}, {"21474836470", "0"}, {"", "0"}, {"-", "0"}, {"4x", "0"}, {"*3", "0"},
            {"\u0663", "3"},
        };
        for (String[] c : cases) {
            overlay("showPowerAlert", Map.of("remaining", c[0]));
            assertEquals(c[0], c[1], warningAmount());
        }
        // A number keeps only its whole part, so 12.9 becomes 12. A boolean is not taken as a
        // number and gives 0.
        overlay("showPowerAlert", Map.of("remaining", 12.9));
        assertEquals("12", warningAmount());
        overlay("showPowerAlert", Map.of("remaining", true));
        assertEquals("0", warningAmount());
    }

    @Test
    public void pendingFlagsAreReadOnceAndCleared() {
        // The flags live in the live_monitor_overlay preferences file, and the test writes to that
        // file directly to raise each flag.
        SharedPreferences prefs = activity.getSharedPreferences("live_monitor_overlay", 0);
        for (String[] flag : new String[][] {
            {"pending_tap", "consumePendingTap"},
            {"pending_set_live_room", "consumePendingSetLiveRoom"},
            {"pending_open_web", "consumePendingOpenWeb"}}) {
            assertEquals(false, overlay(flag[1], null));
            prefs.edit().putBoolean(flag[0], true).apply();
            // A consume answers true once and removes the key. The next consume therefore answers
            // false, and the key is gone from the file.
            assertEquals(true, overlay(flag[1], null));
            assertEquals(false, overlay(flag[1], null));
            assertFalse(prefs.contains(flag[0]));
        }
    }

    @Test
    public void setLiveRuntimeActiveStoresTheFlag() {
        // Setting the flag true also resumes the WebView timers once, counted by the shadow in
        // OverlayTestBase.
        assertNull(overlay("setLiveRuntimeActive", Map.of("active", true)));
        assertTrue(WebViewState.liveRuntimeActive);
        assertEquals(1, TimerCountingWebView.resumes);
        // A non-boolean active value is taken as false, and the resume count stays at one.
        overlay("setLiveRuntimeActive", Map.of("active", "yes"));
        assertFalse(WebViewState.liveRuntimeActive);
        assertEquals(1, TimerCountingWebView.resumes);
    }

    private String warningAmount() {
        String message = text(SeldaZoOverlay.powerAlertView.findViewById(R.id.live_monitor_power_alert_message));
        return message.substring(message.indexOf(' ') + 1, message.indexOf('\uff0c'));
    }

    /**
     * Shared with the other overlay test classes, which import it statically.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
