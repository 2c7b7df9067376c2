/*
 * Runs the floating overlay shown during a live broadcast. All of its views sit in static fields
 * and are attached through one WindowManager: a draggable monitor panel, a floating ball with an
 * animation view, and hint, input, toast and power-alert windows. showPanel inflates or reuses the
 * panel, binds its child views, and renders pendingState through updatePanelState, which drives
 * updateSpeechState and the duration ticker. Each hide method removes its view, tolerates a view
 * that is already detached, and nulls its references so the next show rebuilds it. Events and
 * results go back through eventBridge.
 */
package app.seldazo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zhuoxu.ailive.aiyunbo.R;

import bridge.WebBridge;

import kotlin.Pair;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import timing.TickerRunnable;

import app.ui.DispatchRunnable;
import app.ui.ToastRunnable;

public final class SeldaZoOverlay {
    /**
     * Last known pause state. It is written by updateSpeechState and syncBallAnimation, and read
     * by updatePanelState when the incoming state has no isSpeechPaused entry.
     */
    public static boolean speechPaused;
    public static View hintView;
    public static View powerAlertView;
    public static View inputView;
    public static EditText inputEditText;
    public static TextView confirmButton;
    /**
     * Cleared by resetConfirmButton and clearInputRefs, so hiding the input window always leaves
     * it false.
     */
    public static boolean inputSubmitting;
    public static TextView toastView;
    /**
     * Dismiss callback for the toast window; removeTip removes it from mainHandler before removing
     * the view.
     */
    public static ToastRunnable toastDismissRunnable;
    /** 开播时间戳，非空时时长由本地时钟计算。 */
    public static Long startTimeMillis;
    /**
     * Non-null only while a tick is scheduled. startDurationTicker checks it to avoid posting a
     * second ticker.
     */
    public static TickerRunnable durationTicker;
    /**
     * Obtained lazily in showPanel. Every remove call skips silently while it is still null.
     */
    public static WindowManager windowManager;
    /**
     * Application context saved by showPanel and showTip; hideInput needs it to reach the input
     * method service.
     */
    public static Context appContext;
    public static LottieAnimationView ballView;
    public static WindowManager.LayoutParams ballParams;
    public static LottieAnimationView ballAnimationView;
    public static View panelView;
    public static WindowManager.LayoutParams panelParams;
    public static TextView taskNameView;
    public static TextView latestNicknameView;
    public static TextView latestTextView;
    public static TextView spokenTextView;
    public static View spokenBar;
    public static View interactionBar;
    public static View noRoomBar;
    public static TextView noRoomHintView;
    public static TextView speechButton;
    public static TextView stopButton;
    public static TextView durationView;
    public static TextView onlineView;
    public static TextView memberView;
    public static TextView interactionView;
    public static TextView replyView;
    public static TextView powerView;
    /**
     * Receives onStopLive, onPowerAlertDismissed, onDiagnostic and onPanelToggle. Each call is
     * skipped while it is null.
     */
    public static WebBridge eventBridge;
    /** 最新面板状态。 */
    public static Map<String, Object> pendingState;
    /**
     * The only instance; its constructor is private. Only showPanel needs an instance, and every
     * other member is static.
     */
    public static final SeldaZoOverlay INSTANCE = new SeldaZoOverlay();
    /**
     * Bound to the main looper, so posted tasks such as the duration ticker and toast work run on
     * the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SeldaZoOverlay() {
    }

    /**
     * Returns the input window to its idle state: submitting flag off, confirm button enabled,
     * opaque and relabelled, edit text enabled. Views that are already gone are skipped.
     */
    public static final void resetConfirmButton() {
        inputSubmitting = false;
        TextView button = confirmButton;
        if (button != null) {
            button.setEnabled(true);
            button.setAlpha(1f);
            button.setText("确定");
        }
        View editText = inputEditText;
        if (editText != null) {
            editText.setEnabled(true);
        }
    }

    /* ------------------------------------------------------------------ */
    /*  状态渲染                                                              */
    /* ------------------------------------------------------------------ */

    public static void updatePanelState(Map<String, Object> state) {
        // Nothing is stored when no panel exists. The state only reaches the screen through a
        // later showPanel call, which renders pendingState.
        if (panelView == null) return;

        String taskName = state == null ? null : (state.get("taskName") instanceof String
                ? (String) state.get("taskName") : null);
        // A missing or non-string taskName, or one that comes back empty from StringsKt.trim, shows the
        // default label instead.
        String resolvedTaskName = taskName == null ? "" : StringsKt.trim(taskName).toString();
        if (resolvedTaskName.isEmpty()) resolvedTaskName = "当前任务";
        if (taskNameView != null) taskNameView.setText(resolvedTaskName);

        // A local start time takes priority and the clock is formatted here. Without one, the
        // caller's durationLabel is shown as given, or a dash if absent.
        if (startTimeMillis != null) {
            refreshDurationText();
        } else if (durationView != null) {
            String label = state == null ? null : (state.get("durationLabel") instanceof String
                    ? (String) state.get("durationLabel") : null);
            durationView.setText(label == null ? "—" : label);
        }
        // formatMetric truncates numbers, so an onlineNumber of 12.7 displays as "12".
        if (onlineView != null) onlineView.setText(formatMetric(state == null ? null : state.get("onlineNumber")));
        if (memberView != null) memberView.setText(formatMetric(state == null ? null : state.get("memberCount")));
        if (interactionView != null) interactionView.setText(formatMetric(state == null ? null : state.get("interactionCount")));
        if (replyView != null) replyView.setText(formatMetric(state == null ? null : state.get("replyCount")));
        if (powerView != null) {
            Object powerBalance = state == null ? null : state.get("powerBalance");
            String powerText = "—";
            // Negative balances are hidden: -1 displays as a dash, while 0 displays as "0". A
            // non-blank string is shown unchanged.
            if (powerBalance instanceof Number) {
                int balance = ((Number) powerBalance).intValue();
                powerText = balance >= 0 ? String.valueOf(balance) : "—";
            } else if (powerBalance instanceof String && !StringsKt.isBlank((String) powerBalance)) {
                powerText = (String) powerBalance;
            }
            powerView.setText(powerText);
            powerView.setTextColor(Color.parseColor("#B45309"));
        }

        // Defaults to true: a null state or a missing or non-boolean hasLiveRoom still shows the
        // interaction bar. Only an explicit false switches to the no-room bar.
        boolean hasLiveRoom = state == null
                || !(state.get("hasLiveRoom") instanceof Boolean)
                || ((Boolean) state.get("hasLiveRoom"));
        if (!hasLiveRoom) {
            if (interactionBar != null) interactionBar.setVisibility(View.GONE);
            if (noRoomBar != null) noRoomBar.setVisibility(View.VISIBLE);
            // Selection on the hint view is turned on only while the no-room bar is visible, and
            // turned off in the other branch.
            if (noRoomHintView != null) noRoomHintView.setSelected(true);
        } else {
            if (noRoomBar != null) noRoomBar.setVisibility(View.GONE);
            if (noRoomHintView != null) noRoomHintView.setSelected(false);
            if (interactionBar != null) interactionBar.setVisibility(View.VISIBLE);

            String nickname = state == null ? null : (state.get("latestNickname") instanceof String
                    ? (String) state.get("latestNickname") : null);
            String nicknameText = nickname == null ? "" : StringsKt.trim(nickname).toString();
            String latest = state == null ? null : (state.get("latestText") instanceof String
                    ? (String) state.get("latestText") : null);
            String latestText = latest == null ? "" : StringsKt.trim(latest).toString();

            if (latestNicknameView != null) {
                latestNicknameView.setText(nicknameText.isEmpty() ? "等待互动" : nicknameText);
            }
            if (latestTextView != null) {
                latestTextView.setText(latestText.isEmpty() ? "互动消息会显示在这里" : latestText);
            }
        }

        String spoken = state == null ? null : (state.get("spokenText") instanceof String
                ? (String) state.get("spokenText") : null);
        String spokenText = spoken == null ? "" : StringsKt.trim(spoken).toString();
        if (spokenText.isEmpty()) spokenText = "等待 AI 回复音频";
        // Starts true so that, when there is no spoken text view, updateSpeechState still treats
        // the text as new. It becomes false only when Intrinsics.areEqual matches the displayed
        // text with the new text, and then setText is skipped.
        boolean spokenTextChanged = true;
        if (spokenTextView != null) {
            CharSequence current = spokenTextView.getText();
            String currentText = current == null ? null : current.toString();
            spokenTextChanged = !Intrinsics.areEqual(currentText, spokenText);
            if (spokenTextChanged) spokenTextView.setText(spokenText);
        }

        Boolean paused = state == null ? null : (state.get("isSpeechPaused") instanceof Boolean
                ? (Boolean) state.get("isSpeechPaused") : null);
        // A missing isSpeechPaused keeps the current speechPaused value, so a partial state does
        // not unpause speech.
        updateSpeechState(paused == null ? speechPaused : paused, spokenTextChanged);

        Boolean speechBusy = state == null ? null : (state.get("speechBusy") instanceof Boolean
                ? (Boolean) state.get("speechBusy") : null);
        Boolean stopBusy = state == null ? null : (state.get("stopBusy") instanceof Boolean
                ? (Boolean) state.get("stopBusy") : null);
        // Only an explicit true disables a button and dims it to 0.45 alpha. An absent flag leaves
        // it enabled.
        boolean isSpeechBusy = speechBusy != null && speechBusy;
        boolean isStopBusy = stopBusy != null && stopBusy;
        if (speechButton != null) speechButton.setEnabled(!isSpeechBusy);
        if (stopButton != null) stopButton.setEnabled(!isStopBusy);
        if (speechButton != null) speechButton.setAlpha(isSpeechBusy ? 0.45f : 1f);
        if (stopButton != null) stopButton.setAlpha(isStopBusy ? 0.45f : 1f);

        Boolean showWebInspectorEntry = state == null ? null : (state.get("showWebInspectorEntry") instanceof Boolean
                ? (Boolean) state.get("showWebInspectorEntry") : null);
        boolean webInspectorEntryVisible = showWebInspectorEntry != null && showWebInspectorEntry;
        // The web button is looked up on every render. showPanel always creates it hidden, so it
        // stays hidden unless showWebInspectorEntry is true.
        View panel = panelView;
        if (panel != null) {
            View webBtn = panel.findViewById(R.id.live_monitor_web_btn);
            if (webBtn != null) webBtn.setVisibility(webInspectorEntryVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies the pause flag to the spoken bar alpha and the button label. The spoken text view is
     * re-selected only when the flag or the text actually changed.
     */
    public static void updateSpeechState(boolean paused, boolean spokenTextChanged) {
        // The comparison must happen before speechPaused is overwritten on the next line;
        // otherwise changed would always be false.
        boolean changed = paused != speechPaused;
        speechPaused = paused;
        if (spokenBar != null) spokenBar.setAlpha(paused ? 0.46f : 1f);
        if (speechButton != null) {
            speechButton.setText(paused ? "恢复播报" : "暂停播报");
        }
        if (changed || spokenTextChanged) {
            if (spokenTextView != null) {
                // Clearing the selection while paused stops the marquee. When resumed, an
                // unchanged text that is still selected is left alone so it keeps scrolling from
                // where it was.
                if (paused) {
                    spokenTextView.setSelected(false);
                } else if (spokenTextChanged || !spokenTextView.isSelected()) {
                    // 先取消再选中，让跑马灯从头滚动
                    spokenTextView.setSelected(false);
                    spokenTextView.setSelected(true);
                }
            }
        }
        // pendingState is replaced with a copy rather than changed in place, so a map held by a
        // caller is never modified. The new map keeps the old entries, in their order, plus
        // isSpeechPaused.
        Map<String, Object> current = pendingState;
        Map<String, Object> next;
        if (current != null) {
            next = new LinkedHashMap<>(current);
        } else {
            next = new LinkedHashMap<>();
        }
        next.put("isSpeechPaused", paused);
        pendingState = next;
    }

    /**
     * Sets the label of one metric tile from the inflated layout and returns its value view, which
     * the caller stores for updatePanelState.
     */
    public static TextView bindMetricView(View metricRoot, String label) {
        TextView labelView = metricRoot.findViewById(R.id.metric_label);
        labelView.setText(label);
        return metricRoot.findViewById(R.id.metric_value);
    }

    public static void clearBallRefs() {
        // The animation view is adjusted through its own fields before the references are dropped.
        // The ball is not removed from the window here; hideBall does that first.
        LottieAnimationView animationView = ballAnimationView;
        if (animationView != null) {
            animationView.autoPlay = false;
            animationView.userActionsTaken.add(LottieAnimationView.UserActionTaken.PLAY_OPTION);
            LottieDrawable drawable = animationView.lottieDrawable;
            drawable.lazyCompositionTasks.clear();
            drawable.animator.cancel();
            if (!drawable.isVisible()) {
                drawable.onVisibleAction = 1;
            }
        }
        ballView = null;
        ballParams = null;
        ballAnimationView = null;
    }

    public static void clearPanelRefs() {
        // The ticker is stopped first because its ticks write into durationView, which is about to
        // be released. pendingState and the ball references are kept.
        stopDurationTicker();
        panelView = null;
        panelParams = null;
        taskNameView = null;
        latestNicknameView = null;
        latestTextView = null;
        spokenTextView = null;
        spokenBar = null;
        interactionBar = null;
        noRoomBar = null;
        noRoomHintView = null;
        speechButton = null;
        stopButton = null;
        durationView = null;
        onlineView = null;
        memberView = null;
        interactionView = null;
        replyView = null;
        powerView = null;
    }

    /**
     * Only drops references. hideInput removes the view from the window before calling this.
     */
    public static void clearInputRefs() {
        inputView = null;
        inputEditText = null;
        confirmButton = null;
        inputSubmitting = false;
    }

    /**
     * Removes the hint and the whole ball and panel stack, then posts a DelayedActionRunnable to the main
     * handler. When called on the main thread, the bridge receives onStopLive before that task
     * runs.
     */
    public static void stopLive(Context context) {
        removeHint();
        hideBall();
        DelayedActionRunnable task = new DelayedActionRunnable(context, 0);
        mainHandler.post(task);
        WebBridge bridge = eventBridge;
        if (bridge != null) {
            bridge.invokeMethod("onStopLive", null, null);
        }
    }

    public static void removeTip() {
        // The pending dismiss callback is removed first, so it cannot fire later against a toast
        // that is already gone.
        ToastRunnable dismiss = toastDismissRunnable;
        if (dismiss != null) {
            mainHandler.removeCallbacks(dismiss);
        }
        toastDismissRunnable = null;
        TextView view = toastView;
        if (view == null) return;
        // removeView throws IllegalArgumentException for a view no longer attached; the finally
        // block still drops the reference either way.
        try {
            ViewManager manager = windowManager;
            if (manager != null) manager.removeView(view);
        } catch (IllegalArgumentException ignored) {
            // 视图已不在窗口中
        } finally {
            toastView = null;
        }
    }

    /**
     * Does nothing if no alert is showing. Otherwise the dismissal event is sent from the finally
     * block, so it goes out even when removal failed, but only when notify is true.
     */
    public static void dismissPowerAlert(boolean notify) {
        View view = powerAlertView;
        if (view == null) return;
        try {
            ViewManager manager = windowManager;
            if (manager != null) manager.removeView(view);
        } catch (IllegalArgumentException ignored) {
            // 视图已不在窗口中
        } finally {
            powerAlertView = null;
            if (notify) {
                WebBridge bridge = eventBridge;
                if (bridge != null) {
                    bridge.invokeMethod("onPowerAlertDismissed", null, null);
                }
            }
        }
    }

    public static void hideInput(boolean hideKeyboard) {
        View view = inputView;
        if (view == null) return;
        Context context = appContext;
        // The keyboard is hidden before removeView, while the edit text's window token is still
        // read from an attached view.
        if (hideKeyboard && context != null) {
            View editText = inputEditText;
            if (editText != null) {
                Object service = context.getSystemService(Context.INPUT_METHOD_SERVICE);
                InputMethodManager imm = service instanceof InputMethodManager ? (InputMethodManager) service : null;
                if (imm != null) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }
        try {
            ViewManager manager = windowManager;
            if (manager != null) manager.removeView(view);
        } catch (IllegalArgumentException ignored) {
            // 视图已不在窗口中
        } finally {
            // Running in the finally block guarantees the input references and the submitting flag
            // are reset even when removal failed.
            clearInputRefs();
        }
    }

    /**
     * Removes the hint window if present, and is called first by stopLive, hideBall and hidePanel.
     * A detached view is tolerated.
     */
    public static void removeHint() {
        View view = hintView;
        if (view == null) return;
        try {
            ViewManager manager = windowManager;
            if (manager != null) manager.removeView(view);
        } catch (IllegalArgumentException ignored) {
            // 视图已不在窗口中
        } finally {
            hintView = null;
        }
    }

    /* ------------------------------------------------------------------ */
    /*  通用工具                                                              */
    /* ------------------------------------------------------------------ */

    public static int dpToPx(Context ctx, int dp) {
        // The result is truncated, not rounded: 332 dp at density 1.5 gives 498 px, and 5 dp at
        // density 2.75 gives 13 px, from 13.75.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density);
    }

    public static void sendDiagnostic(String text) {
        // The text goes through StringsKt.trim and is turned into a String. An empty result sends
        // nothing, and nothing is sent while eventBridge is null.
        String message = StringsKt.trim(text).toString();
        if (message.length() != 0) {
            WebBridge bridge = eventBridge;
            if (bridge != null) {
                Map<String, String> payload = Collections.singletonMap("message", message);
                bridge.invokeMethod("onDiagnostic", payload, null);
            }
        }
    }

    /**
     * Tears down in dependency order: hint, input, ticker, then the panel, with notify false so no
     * onPanelToggle event is sent, and the ball last. Clearing startTimeMillis means a later panel
     * shows durationLabel until a new start time is set.
     */
    public static void hideBall() {
        removeHint();
        hideInput(true);
        stopDurationTicker();
        startTimeMillis = null;
        hidePanel(false);
        LottieAnimationView ball = ballView;
        // When no ball exists the method returns here, so "hideBall ok" is sent only after an
        // actual removal attempt.
        if (ball == null) return;
        try {
            ViewManager manager = windowManager;
            if (manager != null) manager.removeView(ball);
        } catch (IllegalArgumentException ignored) {
            // 视图已不在窗口中
        } finally {
            clearBallRefs();
            sendDiagnostic("hideBall ok");
        }
    }

    /**
     * Hint, input and ticker are always cleared, even when no panel exists. With notify true,
     * onPanelToggle(false) is sent in both cases, so the web side hears about it even if the panel
     * was already gone.
     */
    public static void hidePanel(boolean notify) {
        removeHint();
        hideInput(true);
        stopDurationTicker();
        View panel = panelView;
        if (panel == null) {
            if (notify) notifyPanelToggle(false);
            return;
        }
        try {
            ViewManager manager = windowManager;
            if (manager != null) manager.removeView(panel);
        } catch (IllegalArgumentException ignored) {
            // 视图已不在窗口中
        } finally {
            clearPanelRefs();
            if (notify) notifyPanelToggle(false);
        }
    }

    /**
     * Sends the Boolean directly as the method argument, with no map around it.
     */
    public static void notifyPanelToggle(boolean shown) {
        WebBridge bridge = eventBridge;
        if (bridge != null) {
            bridge.invokeMethod("onPanelToggle", shown, null);
        }
    }

    /**
     * Any non-number, non-string value, including null, becomes a dash. Numbers lose their
     * fraction through intValue.
     */
    public static String formatMetric(Object value) {
        if (value instanceof Number) return String.valueOf(((Number) value).intValue());
        if (value instanceof String) return (String) value;
        return "—";
    }

    /** defaults 的位标记对应被省略、取默认值 null 的参数。 */
    public static LinkedHashMap buildResult(
            SeldaZoOverlay overlay,
            boolean ok,
            String reason,
            Boolean panelAttached,
            Boolean ballAttached,
            Map<String, Object> state,
            int defaults
    ) {
        // showPanel passes 28, which is 4, 8 and 16, to drop panelAttached, ballAttached and state
        // on failure. It passes 2 to drop reason on success.
        if ((defaults & 2) != 0) reason = null;
        if ((defaults & 4) != 0) panelAttached = null;
        if ((defaults & 8) != 0) ballAttached = null;
        if ((defaults & 0x10) != 0) state = null;

        Pair[] pairs = new Pair[1];
        pairs[0] = new Pair("ok", Boolean.valueOf(ok));
        LinkedHashMap result = new LinkedHashMap<>(MapsKt.mapCapacity(1));
        Pair pair = pairs[0];
        result.put(pair.getFirst(), pair.getSecond());
        // Each optional key is added only when its value survived the bitmask and is non-null.
        // LinkedHashMap keeps the order in which keys are put.
        if (reason != null) result.put("reason", reason);
        if (panelAttached != null) result.put("panelAttached", panelAttached);
        if (ballAttached != null) result.put("ballAttached", ballAttached);
        // The state is summarized, not copied. A spokenText whose processed form has 5 characters
        // gives hasSpoken true and spokenLen 5; a missing latestText gives hasLatest false.
        if (state != null) {
            String latest = state.get("latestText") instanceof String
                    ? (String) state.get("latestText") : null;
            String latestText = latest == null ? "" : StringsKt.trim(latest).toString();
            String spoken = state.get("spokenText") instanceof String
                    ? (String) state.get("spokenText") : null;
            String spokenText = spoken == null ? "" : StringsKt.trim(spoken).toString();
            result.put("hasLatest", latestText.length() > 0);
            result.put("hasSpoken", spokenText.length() > 0);
            result.put("spokenLen", spokenText.length());
            // Counts are included only when numeric; a count sent as a string is left out here
            // even though the panel displays it.
            if (state.get("interactionCount") instanceof Number) {
                result.put("interactionCount", ((Number) state.get("interactionCount")).intValue());
            }
            if (state.get("replyCount") instanceof Number) {
                result.put("replyCount", ((Number) state.get("replyCount")).intValue());
            }
            Boolean hasRoom = state.get("hasLiveRoom") instanceof Boolean
                    ? (Boolean) state.get("hasLiveRoom") : null;
            if (hasRoom != null) result.put("hasLiveRoom", hasRoom);
        }
        return result;
    }

    public static int overlayWindowType() {
        // Returns the raw window-type value for the panel's LayoutParams: 2038 on Android O and
        // later, 2002 on older releases.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 2038 : 2002;
    }

    public static void refreshDurationText() {
        Long start = startTimeMillis;
        if (start == null) return;
        // The elapsed time is clamped at zero, so a start time in the future, or a clock that
        // moved backwards, displays 0:00:00.
        long elapsed = System.currentTimeMillis() - start;
        if (elapsed < 0L) elapsed = 0L;
        TextView view = durationView;
        if (view != null) {
            // Hours are not wrapped: 3,725,000 ms is 3725 s, giving 1 hour, 2 minutes and 5
            // seconds, shown as 1:02:05. 100 hours shows as 100:00:00.
            long totalSeconds = elapsed / 1000L;
            long hours = totalSeconds / 3600L;
            long minutes = totalSeconds % 3600L / 60L;
            long seconds = totalSeconds % 60L;
            view.setText(String.format("%d:%02d:%02d", hours, minutes, seconds));
        }
    }

    /**
     * Returns a result map rather than throwing. Every failure sends a diagnostic and yields ok
     * false with a reason: noContext, noPermission, badToken, illegalState or security.
     */
    public final LinkedHashMap showPanel(Context context) {
        Context ctx;
        // Prefers the caller's application context and falls back to the one saved earlier, so the
        // method can be called with null once a context has been stored.
        if (context == null || (ctx = context.getApplicationContext()) == null) {
            ctx = appContext;
        }
        if (ctx == null) {
            sendDiagnostic("showPanel reason=noContext");
            return buildResult(this, false, "noContext", null, null, null, 28);
        }
        // Without overlay permission addView would fail, so the method stops before touching any
        // views.
        if (!Settings.canDrawOverlays(ctx)) {
            sendDiagnostic("showPanel reason=noPermission");
            return buildResult(this, false, "noPermission", null, null, null, 28);
        }
        appContext = ctx;
        WindowManager wm = windowManager;
        if (wm == null) {
            wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            windowManager = wm;
        }

        // An existing panel is moved back to the screen center. If updateViewLayout rejects it as
        // detached, the references are cleared and execution falls through to build a new panel.
        View existing = panelView;
        if (existing != null) {
            WindowManager.LayoutParams params = panelParams;
            if (params != null) {
                params.x = 0;
                params.y = 0;
                try {
                    wm.updateViewLayout(existing, params);
                } catch (IllegalArgumentException e) {
                    clearPanelRefs();
                }
            }
            // Checked again because the catch above may have nulled panelView. When panelParams is
            // null, the panel is reused without being repositioned.
            if (panelView != null) {
                updatePanelState(pendingState);
                startDurationTicker();
                notifyPanelToggle(true);
                sendDiagnostic("showPanel reuse ok panelAttached=true");
                return buildResult(this, true, null, Boolean.TRUE, ballView != null, pendingState, 2);
            }
        }

        // Each new inflation overwrites every static view reference, so the previous panel's views
        // are no longer reachable from this class.
        View root = LayoutInflater.from(ctx).inflate(R.layout.live_monitor_panel, null);

        taskNameView = root.findViewById(R.id.live_monitor_task_name);
        latestNicknameView = root.findViewById(R.id.live_monitor_latest_nickname);
        latestTextView = root.findViewById(R.id.live_monitor_latest_text);
        spokenTextView = root.findViewById(R.id.live_monitor_spoken_text);
        spokenBar = root.findViewById(R.id.live_monitor_spoken_bar);
        interactionBar = root.findViewById(R.id.live_monitor_interaction_bar);
        noRoomBar = root.findViewById(R.id.live_monitor_no_room_bar);
        noRoomHintView = root.findViewById(R.id.live_monitor_no_room_hint);
        speechButton = root.findViewById(R.id.live_monitor_speech_btn);
        stopButton = root.findViewById(R.id.live_monitor_stop_btn);
        durationView = bindMetricView(root.findViewById(R.id.metric_duration), "已播时长");
        onlineView = bindMetricView(root.findViewById(R.id.metric_online), "在线人数");
        memberView = bindMetricView(root.findViewById(R.id.metric_member), "进入人数");
        interactionView = bindMetricView(root.findViewById(R.id.metric_interaction), "弹幕数量");
        replyView = bindMetricView(root.findViewById(R.id.metric_reply), "AI回复次数");
        powerView = bindMetricView(root.findViewById(R.id.metric_power), "算力余额");

        View collapse = root.findViewById(R.id.live_monitor_collapse);
        collapse.setClickable(true);
        collapse.setOnClickListener(new ControlClickListener(0));

        View webButton = root.findViewById(R.id.live_monitor_web_btn);
        // Always starts hidden; updatePanelState shows it only when the state has
        // showWebInspectorEntry set to true.
        webButton.setVisibility(View.GONE);
        webButton.setClickable(true);
        webButton.setOnClickListener(new OverlayClickListener(ctx, 3));

        View noRoom = noRoomBar;
        if (noRoom != null) {
            noRoom.setClickable(true);
            noRoom.setOnClickListener(new OverlayClickListener(ctx, 4));
        }
        View speech = speechButton;
        if (speech != null) {
            speech.setClickable(true);
            speech.setOnClickListener(new ControlClickListener(4));
        }
        View stop = stopButton;
        if (stop != null) {
            stop.setClickable(true);
            stop.setOnClickListener(new OverlayClickListener(ctx, 5));
        }

        // 拖动 header 移动面板
        root.findViewById(R.id.live_monitor_header).setOnTouchListener(new DraggingTouchListener(ctx, root));

        // Assigned before addView so that updatePanelState, which returns early without a panel,
        // can render into it right after the add succeeds.
        panelView = root;

        // The panel is 332 dp wide and as tall as its content. FLAG_NOT_FOCUSABLE keeps key focus
        // with the windows behind it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                dpToPx(ctx, 332),
                WindowManager.LayoutParams.WRAP_CONTENT,
                overlayWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
        );
        // With CENTER gravity, x and y are offsets from the screen center, so setting them to 0
        // recenters the panel. The reuse path relies on this as well.
        lp.gravity = Gravity.CENTER;
        lp.x = 0;
        lp.y = 0;
        panelParams = lp;

        LinkedHashMap result;
        try {
            wm.addView(root, lp);
            updatePanelState(pendingState);
            startDurationTicker();
            notifyPanelToggle(true);
            sendDiagnostic("showPanel created ok panelAttached=true");
            result = buildResult(this, true, null, Boolean.TRUE, ballView != null, pendingState, 2);
        } catch (WindowManager.BadTokenException e) {
            clearPanelRefs();
            sendDiagnostic("showPanel reason=badToken");
            result = buildResult(this, false, "badToken", null, null, null, 28);
        } catch (IllegalStateException e) {
            clearPanelRefs();
            sendDiagnostic("showPanel reason=illegalState");
            result = buildResult(this, false, "illegalState", null, null, null, 28);
        } catch (SecurityException e) {
            clearPanelRefs();
            sendDiagnostic("showPanel reason=security");
            result = buildResult(this, false, "security", null, null, null, 28);
        }
        return result;
    }

    public static void showTip(Context context, String text) {
        // A null text or an empty processed text returns before the context is used. Otherwise
        // context must be non-null.
        String message = text != null ? StringsKt.trim(text).toString() : null;
        if (message == null) message = "";
        if (message.length() == 0) return;
        Context ctx = appContext = context.getApplicationContext();
        DispatchRunnable task = new DispatchRunnable(6, ctx, message);
        // On the main thread the toast task runs immediately; from any other thread it is posted
        // to mainHandler.
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            task.run();
            return;
        }
        mainHandler.post(task);
    }

    /**
     * Runs only when both a panel and a start time exist, and otherwise cancels any ticker. If a
     * ticker is already scheduled, the text is only refreshed, so two tickers are never posted.
     */
    public static void startDurationTicker() {
        if (panelView != null && startTimeMillis != null) {
            if (durationTicker != null) {
                refreshDurationText();
                return;
            }
            TickerRunnable ticker = durationTicker = new TickerRunnable(1);
            // The text is filled in at once so the panel never shows a stale value during the
            // first second before the posted tick.
            refreshDurationText();
            mainHandler.postDelayed(ticker, 1000L);
            return;
        }
        stopDurationTicker();
    }

    public static void stopDurationTicker() {
        // Safe to call repeatedly; with no ticker it only sets the field to null again.
        TickerRunnable ticker = durationTicker;
        if (ticker != null) {
            mainHandler.removeCallbacks(ticker);
        }
        durationTicker = null;
    }

    /** 按播报暂停状态暂停或恢复悬浮球动画。 */
    public static void syncBallAnimation(Map<String, Object> state) {
        // Unlike updatePanelState, a missing isSpeechPaused counts as not paused here.
        // speechPaused is overwritten, but pendingState and the speech button are left unchanged.
        Boolean paused = state == null ? null : (state.get("isSpeechPaused") instanceof Boolean
                ? (Boolean) state.get("isSpeechPaused") : null);
        boolean isPaused = paused != null && paused;
        speechPaused = isPaused;
        LottieAnimationView animationView = ballAnimationView;
        if (animationView != null) {
            LottieDrawable drawable = animationView.lottieDrawable;
            if (isPaused) {
                animationView.autoPlay = false;
                drawable.pauseAnimation();
                return;
            }
            // The play branch is skipped when drawable.isAnimating() returns true, so an animation
            // view in that state is not restarted.
            if (!drawable.isAnimating()) {
                animationView.userActionsTaken.add(LottieAnimationView.UserActionTaken.PLAY_OPTION);
                drawable.playAnimation();
            }
        }
    }
}
