/*
 * Handles the buttons of the live monitor overlay's floating windows, with actionId selecting the
 * action. Action 4 builds the live-room link window and action 5 and above build the
 * stop-confirmation window. Each adds a view through SeldaZoOverlay.windowManager and attaches
 * new listeners of this class and ControlClickListener to its parts. Actions 0 and 1 then paste
 * into and submit the link window, and action 2 confirms the stop. State is shared through static
 * fields of SeldaZoOverlay: inputView and hintView mark which window is showing, and
 * inputSubmitting locks the link window while a submit is pending.
 */
package app.seldazo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import bridge.WebBridge;

import kotlin.text.StringsKt;

import callback.ResultCallback;

import com.zhuoxu.ailive.aiyunbo.R;

import java.util.Collections;
import java.util.Map;

import androidx.core.math.MathUtils;

import app.ui.DispatchRunnable;

public final class OverlayClickListener implements View.OnClickListener {
    public final Context context;
    public final int actionId;

    public OverlayClickListener(Context context, int actionId) {
        this.actionId = actionId;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                EditText editText = SeldaZoOverlay.inputEditText;
                // Pasting is allowed only while no submit is pending, since action 1 sets
                // inputSubmitting and disables the field; together these checks keep a paste from
                // changing a link that is being saved.
                if (editText != null && editText.isEnabled() && !SeldaZoOverlay.inputSubmitting) {
                    Context context = this.context;
                    Object systemService = context.getSystemService("clipboard");
                    ClipboardManager clipboardManager = systemService instanceof ClipboardManager ? (ClipboardManager) systemService : null;
                    String str = "";
                    if (clipboardManager != null) {
                        ClipData primaryClip = clipboardManager.getPrimaryClip();
                        if (primaryClip != null) {
                            // A clip with no items is treated like no clip, so getItemAt(0) is
                            // never called on an empty clip.
                            if (!(primaryClip.getItemCount() > 0)) {
                                primaryClip = null;
                            }
                            if (primaryClip != null) {
                                ClipData.Item itemAt = primaryClip.getItemAt(0);
                                if (itemAt != null) {
                                    CharSequence coerceToText = itemAt.coerceToText(context);
                                    if (coerceToText != null) {
                                        str = coerceToText.toString();
                                    }
                                }
                            }
                        }
                    }
                    String pasteText = str != null ? str : "";
                    // Nothing is inserted when the clipboard yields no text or only an empty
                    // string; a tip is shown instead.
                    if (pasteText.length() == 0) {
                        SeldaZoOverlay.showTip(context, "剪贴板为空");
                    } else {
                        Editable text = editText.getText();
                        if (text != null) {
                            int start = MathUtils.clamp(editText.getSelectionStart(), 0, text.length());
                            int end = MathUtils.clamp(editText.getSelectionEnd(), 0, text.length());
                            // Taking min and max lets a selection whose end lies before its start
                            // still replace the right range. Example: text "abcdef" with selection
                            // 2 to 4 and clip "XY" becomes "abXYef", and the cursor goes to 2 + 2
                            // = 4, just after the pasted text, capped by the new length.
                            int min = Math.min(start, end);
                            text.replace(min, Math.max(start, end), pasteText);
                            int length = pasteText.length() + min;
                            CharSequence currentText = editText.getText();
                            int textLength = currentText != null ? currentText.length() : 0;
                            editText.setSelection(length > textLength ? textLength : length);
                        }
                    }
                }
                return;
            case 1:
                // inputSubmitting stops a second submit while the first is still pending.
                if (SeldaZoOverlay.inputSubmitting) {
                    return;
                }
                WebBridge webBridge = SeldaZoOverlay.eventBridge;
                // Without a bridge the link cannot be delivered, so nothing is locked and the
                // window stays editable.
                if (webBridge == null) {
                    SeldaZoOverlay.showTip(this.context, "直播状态已变化，请重新开播后设置直播间");
                    return;
                }
                EditText linkInput = SeldaZoOverlay.inputEditText;
                Editable linkText = linkInput != null ? linkInput.getText() : null;
                // The text is sent as typed, whether empty or not; no check is made on it here.
                String liveUrl = "";
                if (linkText != null) {
                    liveUrl = linkText.toString();
                }
                // The window is locked before the call: the button shows a saving state and the
                // field is disabled. The failed-save paths in DelayedActionRunnable (actions 1 and
                // 2) call resetConfirmButton before their tip.
                SeldaZoOverlay.inputSubmitting = true;
                TextView confirmButton = SeldaZoOverlay.confirmButton;
                if (confirmButton != null) {
                    confirmButton.setEnabled(false);
                    confirmButton.setAlpha(0.6f);
                    confirmButton.setText("正在保存…");
                }
                EditText disabledInput = SeldaZoOverlay.inputEditText;
                if (disabledInput != null) {
                    disabledInput.setEnabled(false);
                }
                View focusedView = SeldaZoOverlay.inputEditText;
                if (focusedView != null) {
                    Context imeContext = this.context;
                    Object imeService = imeContext.getSystemService("input_method");
                    InputMethodManager inputMethodManager = imeService instanceof InputMethodManager ? (InputMethodManager) imeService : null;
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                }
                // The bridge receives a single argument, liveUrl, and the result goes to a
                // ResultCallback built with id 1 and this context.
                Map arguments = Collections.singletonMap("liveUrl", liveUrl);
                webBridge.invokeMethod("onSubmitLiveRoomLink", arguments, new ResultCallback(1, this.context));
                return;
            case 2:
                SeldaZoOverlay.INSTANCE.stopLive(this.context);
                return;
            case 3:
                SeldaZoOverlay.INSTANCE.hidePanel(true);
                WebBridge collapseBridge = SeldaZoOverlay.eventBridge;
                if (collapseBridge != null) {
                    collapseBridge.invokeMethod("onCollapsePanel", null, null);
                }
                // The flag is stored before the launch intent is started. apply updates the
                // in-memory preferences at once and writes to disk later, so code in this process
                // that runs after the launch can already read it.
                SharedPreferences.Editor edit = this.context.getApplicationContext()
                        .getSharedPreferences("live_monitor_overlay", 0).edit();
                edit.putBoolean("pending_open_web", true);
                edit.apply();
                Intent launchIntentForPackage = this.context.getPackageManager()
                        .getLaunchIntentForPackage(this.context.getPackageName());
                Intent addFlags = launchIntentForPackage != null
                        ? launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        : null;
                // When the package has no launch intent nothing is started, but the
                // onOpenWebInspector event below is still sent.
                if (addFlags != null) {
                    this.context.startActivity(addFlags);
                }
                WebBridge inspectorBridge = SeldaZoOverlay.eventBridge;
                if (inspectorBridge != null) {
                    inspectorBridge.invokeMethod("onOpenWebInspector", null, null);
                    return;
                }
                return;
            case 4:
                // Only one link window may exist at a time: a non-null inputView means it is
                // showing, and without a window manager nothing can be added.
                if (SeldaZoOverlay.inputView != null) {
                    return;
                }
                ViewManager windowManager = SeldaZoOverlay.windowManager;
                if (windowManager == null) {
                    return;
                }
                Context roomContext = this.context;
                // The hint and power alert windows are cleared first, and inputSubmitting is reset so
                // the new window starts unlocked.
                SeldaZoOverlay.INSTANCE.removeHint();
                SeldaZoOverlay.INSTANCE.dismissPowerAlert(true);
                SeldaZoOverlay.inputSubmitting = false;
                View inflate = LayoutInflater.from(roomContext).inflate(R.layout.live_monitor_set_live_room, null);
                EditText roomInput = (EditText) inflate.findViewById(R.id.live_monitor_set_room_input);
                TextView textView = (TextView) inflate.findViewById(R.id.live_monitor_set_room_ok);
                // The input and button are published before addView so actions 0 and 1 can reach
                // them; if the add fails, the catch hands cleanup to clearInputRefs.
                SeldaZoOverlay.inputEditText = roomInput;
                SeldaZoOverlay.confirmButton = textView;
                View closeView = inflate.findViewById(R.id.live_monitor_set_room_close);
                closeView.setClickable(true);
                // Both the close view (id 7, the listener's default) and the backdrop (id 1) end
                // in hideInput, while the card gets id 6.
                closeView.setOnClickListener(new ControlClickListener(7));
                View pasteView = inflate.findViewById(R.id.live_monitor_set_room_paste);
                pasteView.setClickable(true);
                pasteView.setOnClickListener(new OverlayClickListener(roomContext, 0));
                textView.setClickable(true);
                textView.setOnClickListener(new OverlayClickListener(roomContext, 1));
                inflate.setOnClickListener(new ControlClickListener(1));
                inflate.findViewById(R.id.live_monitor_set_room_card).setOnClickListener(new ControlClickListener(6));
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        SeldaZoOverlay.overlayWindowType(),
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
                try {
                    windowManager.addView(inflate, layoutParams);
                    // inputView is set only after addView succeeds, so a failed add leaves the
                    // window marked as not shown and a later action 4 can try again.
                    SeldaZoOverlay.inputView = inflate;
                    roomInput.requestFocus();
                    // Posting to the main handler makes the DispatchRunnable run after the window
                    // has been added and focus requested.
                    SeldaZoOverlay.mainHandler.post(new DispatchRunnable(5, roomContext, roomInput));
                    return;
                } catch (WindowManager.BadTokenException | IllegalStateException | SecurityException unused) {
                    SeldaZoOverlay.INSTANCE.clearInputRefs();
                    return;
                }
            default:
                // hintView also holds this confirmation window, so a tap while any view is held
                // there does nothing.
                if (SeldaZoOverlay.hintView != null) {
                    return;
                }
                ViewManager confirmManager = SeldaZoOverlay.windowManager;
                if (confirmManager == null) {
                    return;
                }
                Context confirmContext = this.context;
                // The power alert and link input are closed so neither stays open under the
                // confirmation.
                SeldaZoOverlay.INSTANCE.dismissPowerAlert(true);
                SeldaZoOverlay.INSTANCE.hideInput(true);
                Map map = SeldaZoOverlay.pendingState;
                // The name comes from pendingState's taskName only when it is a String. A missing
                // map or key, a non-String value, or a name that is empty after StringsKt.trim falls back
                // to a generic label.
                Object taskNameValue = map != null ? map.get("taskName") : null;
                String taskName = taskNameValue instanceof String ? (String) taskNameValue : null;
                String trimmedName = taskName != null ? StringsKt.trim(taskName).toString() : null;
                String displayName = trimmedName != null ? trimmedName : "";
                if (displayName.length() == 0) {
                    displayName = "当前任务";
                }
                View confirmView = LayoutInflater.from(confirmContext).inflate(R.layout.live_monitor_stop_confirm, null);
                ((TextView) confirmView.findViewById(R.id.live_monitor_confirm_message))
                        .setText("将立即终止「" + displayName + "」正在运行的直播任务，停止消耗直播时长。确定继续吗？");
                View cancelView = confirmView.findViewById(R.id.live_monitor_confirm_cancel);
                cancelView.setClickable(true);
                // Cancel (id 2) and backdrop (id 3) both call removeHint in ControlClickListener,
                // while OK (action 2 here) stops the live task.
                cancelView.setOnClickListener(new ControlClickListener(2));
                View okView = confirmView.findViewById(R.id.live_monitor_confirm_ok);
                okView.setClickable(true);
                okView.setOnClickListener(new OverlayClickListener(confirmContext, 2));
                confirmView.setOnClickListener(new ControlClickListener(3));
                confirmView.findViewById(R.id.live_monitor_confirm_card).setOnClickListener(new ControlClickListener(6));
                WindowManager.LayoutParams confirmParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        SeldaZoOverlay.overlayWindowType(),
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);
                confirmParams.gravity = Gravity.CENTER;
                try {
                    confirmManager.addView(confirmView, confirmParams);
                    // As with the link window, hintView is assigned only after a successful add.
                    SeldaZoOverlay.hintView = confirmView;
                    return;
                } catch (WindowManager.BadTokenException | IllegalStateException | SecurityException unused) {
                    // If the confirmation cannot be shown, the stop is carried out at once without
                    // asking.
                    SeldaZoOverlay.hintView = null;
                    SeldaZoOverlay.INSTANCE.stopLive(confirmContext);
                    return;
                }
        }
    }
}
