/*
 * Packs many small deferred actions into one Runnable: kind picks the action, and target and arg
 * are cast to the types that action needs. Actions include typeface delivery, player and analytics
 * events, showing the soft keyboard, showing and dismissing an overlay tip, task-queue
 * bookkeeping, playlist loading and refreshing a stream period's seek and duration state. run()
 * does no thread switching itself, so each action runs on whatever thread executes it, usually a
 * Handler or executor that received it. Every instance is immutable once constructed.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import activity.BackDispatcher;
import activity.HostObserver;
import activity.LifecycleHost;

import analytics.CollectorEvent;
import analytics.EventCollector;
import analytics.EventStamp;

import androidx.fragment.app.FragmentActivity;

import app.seldazo.SeldaZoOverlay;

import callback.ValueConsumer;

import com.zhuoxu.ailive.aiyunbo.R;

import dispatch.StampedEvent;

import events.ListenerDispatcher;

import exec.SerialTask;

import extract.SeekIndex;
import extract.UnseekableIndex;

import holder.SearchAdapter;
import holder.ValueHolder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import loading.PlaylistLoader;

import media.EventPayload;
import media.MediaTimeline;
import media.PeriodInfo;

import player.CompositeTimeline;
import player.ListenerBridge;
import player.PayloadEvent;
import player.PlayerCore;
import player.PlayerState;
import player.RendererCounters;
import player.SourceHolder;
import player.StateUpdate;

import playlist.PlaylistInfo;
import playlist.PlaylistOwner;
import playlist.PlaylistRequest;

import render.DispatchTask;
import render.RenderEvent;
import render.RendererImpl;

import source.PeriodId;
import source.StreamPeriod;

import support.Checks;
import support.TypefaceCallback;
import support.ValueSource;

import tasks.QueuedTask;
import tasks.TaskEntry;
import tasks.TaskRunner;
import tasks.TaskScheduler;
import tasks.TaskState;

import kotlin.text.StringsKt;

import web.WebViewState;

public final class DispatchRunnable implements Runnable {
    // selects which action run() performs
    public final int kind;
    /**
     * Receiver of the action; its runtime type must match what run() casts for this kind, or run()
     * throws ClassCastException.
     */
    public final Object target;
    /**
     * Second operand for the action, cast per kind just like target.
     */
    public final Object arg;

    public DispatchRunnable(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                TypefaceCallback callback = (TypefaceCallback) target;
                Typeface typeface = (Typeface) arg;
                callback.deliver(typeface);
                return;
            }
            case 1: {
                ListenerDispatcher dispatcher = (ListenerDispatcher) target;
                EventPayload payload = (EventPayload) arg;
                // Forwards the payload to the owner's listener set as event 25, wrapped in a
                // PayloadEvent.
                dispatcher.listener.owner.listeners.send(25, new PayloadEvent(payload));
                return;
            }
            case 2: {
                ListenerDispatcher dispatcher = (ListenerDispatcher) target;
                RendererCounters counters = (RendererCounters) arg;
                // synchronizes with writers of the counters
                synchronized (counters) {
                }
                ListenerBridge bridge = dispatcher.listener;
                EventCollector collector = bridge.owner.analytics;
                EventStamp stamp = collector.eventTimeFor((PeriodId) collector.state.current);
                // Stamps the event with the collector's current period and reports it under code
                // 1020 together with the counters.
                collector.report(stamp, 1020, new StampedEvent(stamp, counters, 16));
                return;
            }
            case 3: {
                LifecycleHost activity = (FragmentActivity) target;
                BackDispatcher backDispatcher = (BackDispatcher) arg;
                // Registers an observer on the host's lifecycle that ties backDispatcher to this
                // host.
                activity.getLifecycle().addObserver(new HostObserver(0, backDispatcher, activity));
                return;
            }
            case 4: {
                ValueSource source = (ValueSource) target;
                ((ValueConsumer) arg).accept(source.get());
                return;
            }
            case 5: {
                Context context = (Context) target;
                EditText editText = (EditText) arg;
                java.lang.Object systemService = context.getSystemService("input_method");
                // A missing or unexpected service leaves the keyboard hidden without error; flag 1
                // is InputMethodManager.SHOW_IMPLICIT.
                InputMethodManager inputMethodManager = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(editText, 1);
                    return;
                }
                return;
            }
            case 6: {
                Context ctx = (Context) target;
                String text = (String) arg;
                // Any tip already showing is removed first, so at most one tip view is attached at
                // a time.
                SeldaZoOverlay.INSTANCE.removeTip();
                // Without overlay permission the text is shown as a plain short Toast instead.
                if (!Settings.canDrawOverlays(ctx)) {
                    Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
                    return;
                }
                WindowManager wm = SeldaZoOverlay.windowManager;
                // The WindowManager is fetched once and cached in SeldaZoOverlay for later
                // tips.
                if (wm == null) {
                    java.lang.Object systemService = ctx.getSystemService("window");
                    WindowManager created = (WindowManager) systemService;
                    SeldaZoOverlay.windowManager = created;
                    wm = created;
                }

                TextView textView = new TextView(ctx);
                textView.setText(text);
                // White 14sp text, centered (gravity 17), with dp-based padding and elevation.
                textView.setTextColor(-1);
                textView.setTextSize(14.0f);
                textView.setGravity(17);
                textView.setPadding(SeldaZoOverlay.dpToPx(ctx, 18), SeldaZoOverlay.dpToPx(ctx, 12), SeldaZoOverlay.dpToPx(ctx, 18), SeldaZoOverlay.dpToPx(ctx, 12));
                textView.setBackgroundResource(R.drawable.live_monitor_toast_bg);
                textView.setElevation(SeldaZoOverlay.dpToPx(ctx, 6));

                // Wrap-content size, with flags 280 = not focusable, not touchable and laid out in
                // screen, so the tip takes no input; -3 is PixelFormat.TRANSLUCENT.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    -2,
                    -2,
                    SeldaZoOverlay.overlayWindowType(),
                    280,
                    -3
                );
                // 81 is bottom with horizontal centering, raised 160dp from the bottom edge.
                lp.gravity = 81;
                lp.y = SeldaZoOverlay.dpToPx(ctx, 160);
                try {
                    wm.addView(textView, lp);
                    SeldaZoOverlay.toastView = textView;
                    ToastRunnable dismissRunnable = new ToastRunnable();
                    SeldaZoOverlay.toastDismissRunnable = dismissRunnable;
                    // The tip removes itself after 2500 ms; the runnable is kept in
                    // SeldaZoOverlay.toastDismissRunnable.
                    SeldaZoOverlay.mainHandler.postDelayed(dismissRunnable, 2500L);
                } catch (Exception e) {
                    // A failed addView, for example when the window type is rejected, still shows
                    // the text as a Toast.
                    Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 7: {
                java.lang.Object result = target;
                Context context = (Context) arg;
                Map map = result instanceof Map ? (Map) result : null;
                java.lang.Object okRaw = map != null ? (java.lang.Object) map.get("ok") : null;
                Boolean bool = okRaw instanceof Boolean ? (Boolean) okRaw : null;
                // Anything other than a Map with a Boolean "ok" counts as failure; a missing or
                // non-String "message" becomes empty after trimming.
                boolean ok = bool != null ? ((Boolean) bool).booleanValue() : false;
                java.lang.Object messageRaw = map != null ? (java.lang.Object) map.get("message") : null;
                String textVal = messageRaw instanceof String ? (String) messageRaw : null;
                String message = textVal != null ? StringsKt.trim(textVal).toString() : null;
                if (message == null) {
                    message = "";
                }

                // On success the input is hidden and, while the live runtime is active,
                // a WebView timer resume is attempted. On failure the confirm button is reset; both
                // paths show a non-empty message as a tip.
                if (ok) {
                    SeldaZoOverlay.hideInput(false);
                    if (message.length() > 0) {
                        SeldaZoOverlay.showTip(context, message);
                    }

                    if (WebViewState.liveRuntimeActive) {
                        try {
                            // resumeTimers acts on every WebView, but needs one as its receiver
                            Class webViewClass = Class.forName("android.webkit.WebView");
                            webViewClass.getMethod("resumeTimers").invoke(webViewClass.getConstructor(Context.class).newInstance(context));
                        } catch (Exception e) {
                            // resuming the timers is best effort
                        }
                        return;
                    }
                } else {
                    SeldaZoOverlay.resetConfirmButton();
                    if (message.length() > 0) {
                        SeldaZoOverlay.showTip(context, message);
                    }
                }
                return;
            }
            case 8: {
                QueuedTask task = (QueuedTask) target;
                TaskEntry entry = (TaskEntry) arg;
                // The action runs before the entry becomes current, so the callback sees the
                // finished entry.
                entry.action.run();
                task.current = entry;
                task.callback.run();
                return;
            }
            case 9: {
                TaskScheduler scheduler = (TaskScheduler) target;
                QueuedTask task = (QueuedTask) arg;

                // The whole update holds the scheduler's monitor, so it is serialized with other
                // code synchronized on it; a shut-down scheduler ignores the task.
                synchronized (scheduler) {
                    if (scheduler.shutdown) {
                        return;
                    }
                    // The copy is taken before this task joins running, so the loop below
                    // re-dispatches only tasks that were already running, and changes to running
                    // during dispatch don't disturb the walk.
                    HashSet snapshot = new HashSet<>(scheduler.running);
                    scheduler.pending.remove(task);
                    scheduler.running.add(task);
                    TaskEntry entry = task.current;
                    ValueHolder handle;
                    // When the current entry has no handle, or its state is inactive, its key is
                    // dropped from keyed; a null key leaves the map untouched.
                    if (entry == null || (handle = entry.handle) == null || !((TaskState) handle.value).isActive()) {
                        TaskEntry current = task.current;
                        if ((current != null ? current.key() : null) != null) {
                            HashMap keyed = scheduler.keyed;
                            TaskEntry currentEntry = task.current;
                            keyed.remove(currentEntry != null ? currentEntry.key() : null);
                        }
                    }
                    scheduler.dispatch(task);
                    Iterator iterator = snapshot.iterator();

                    while (iterator.hasNext()) {
                        QueuedTask runningTask = (QueuedTask) iterator.next();
                        scheduler.dispatch(runningTask);
                    }
                    return;
                }
            }
            case 10: {
                Runnable action = (Runnable) target;
                TaskState state = (TaskState) arg;
                try {
                    action.run();
                    return;
                } finally {
                    synchronized (TaskRunner.lock) {
                        TaskRunner.activeCount--;
                        TaskRunner.release(state);
                    }
                }
            }
            case 11: {
                PlayerCore logicalPlayerBridge = (PlayerCore) target;
                StateUpdate control = (StateUpdate) arg;
                // Subtracts the updates this message covers; the new state is applied only when
                // nothing is pending, so a batch of updates ends in a single applyState.
                int old = logicalPlayerBridge.pendingCount - control.count;
                boolean discontinuity = true;
                logicalPlayerBridge.pendingCount = old;

                // A reason from any update in the batch is kept and marks that a position change
                // may be reported.
                if (control.hasReason) {
                    logicalPlayerBridge.pendingReason = control.reason;
                    logicalPlayerBridge.hasPendingUpdate = true;
                }
                if (old == 0) {
                    MediaTimeline timeline = ((PlayerState) control.newState).timeline;
                    // Going from a non-empty to an empty timeline clears the masked index and
                    // position to -1 and 0.
                    if (!logicalPlayerBridge.currentState.timeline.isEmpty() && timeline.isEmpty()) {
                        logicalPlayerBridge.maskIndex = -1;
                        logicalPlayerBridge.maskPositionMs = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        List list = Arrays.asList(((CompositeTimeline) timeline).children);
                        // The composite timeline must have exactly one child per source holder;
                        // each holder then receives its matching child timeline.
                        Checks.checkState(list.size() == logicalPlayerBridge.holders.size());
                        for (int i = 0; i < list.size(); i++) {
                            ((SourceHolder) logicalPlayerBridge.holders.get(i)).timeline = (MediaTimeline) list.get(i);
                        }
                    }
                    long discontinuityPositionUs = -9223372036854775807L;
                    PlayerState newState = (PlayerState) control.newState;
                    if (logicalPlayerBridge.hasPendingUpdate) {
                        // A pending update counts as a discontinuity unless the period is
                        // unchanged and the requested position equals the current one.
                        if (newState.periodId.equals(logicalPlayerBridge.currentState.periodId) && newState.requestedPositionUs == logicalPlayerBridge.currentState.positionUs) {
                            discontinuity = false;
                        }
                        if (discontinuity) {
                            // Grouped periods or an empty timeline use the requested position as
                            // is; otherwise the period's offset is added, so 1,000,000 µs with a
                            // 500,000 µs offset gives 1,500,000.
                            if (timeline.isEmpty() || newState.periodId.isGrouped()) {
                                discontinuityPositionUs = newState.requestedPositionUs;
                            } else {
                                PeriodId periodId = newState.periodId;
                                long requestedPositionUs = newState.requestedPositionUs;
                                PeriodInfo period = logicalPlayerBridge.scratchPeriod;
                                timeline.fillPeriod(periodId.uid, period);

                                discontinuityPositionUs = requestedPositionUs + period.offsetUs;
                            }
                        }
                    } else {
                        discontinuity = false;
                    }
                    // Cleared before applyState so the next batch starts fresh.
                    logicalPlayerBridge.hasPendingUpdate = false;
                    logicalPlayerBridge.applyState(newState, 1, discontinuity, logicalPlayerBridge.pendingReason, discontinuityPositionUs, -1, false);
                    return;
                }
                return;
            }
            case 12: {
                SerialTask serialTask = (SerialTask) target;
                Runnable action = (Runnable) arg;
                try {
                    action.run();
                    return;
                } finally {
                    // scheduleNext runs even when the runnable throws, so the serial chain keeps
                    // advancing.
                    serialTask.scheduleNext();
                }
            }
            case 13:
                flushPending();
                return;
            case 14: {
                SearchAdapter holder = (SearchAdapter) target;
                RenderEvent event = (RenderEvent) arg;
                RendererImpl renderer = (RendererImpl) holder.value;
                ListenerDispatcher dispatcher = renderer.dispatcher;
                Handler handler = dispatcher.handler;
                // Re-posts the event as a DispatchTask of kind 2 on the dispatcher's handler; with
                // no handler the event is dropped.
                if (handler != null) {
                    handler.post(new DispatchTask(dispatcher, event, 2));
                    return;
                }
                return;
            }
            case 15: {
                PlaylistRequest request = (PlaylistRequest) target;
                PlaylistInfo info = (PlaylistInfo) arg;
                // Finds the loader registered for this playlist's URI in the tracker and starts a
                // load on it with true.
                Object loader = ((PlaylistOwner) request.holder.value).tracker.loaders.get(info.uri);
                ((PlaylistLoader) loader).load(true);
                return;
            }
            case 16: {
                PlaylistLoader loader = (PlaylistLoader) target;
                Uri uri = (Uri) arg;
                // The pending flag is cleared before loading starts.
                loader.loadPending = false;
                loader.loadFrom(uri);
                return;
            }
            // Handles kind 17 and every value not listed above, including negative ones.
            default: {
                StreamPeriod period = (StreamPeriod) target;
                SeekIndex seekIndex = (SeekIndex) arg;
                // The given index is used only when there is no metadata; otherwise the period is
                // made unseekable.
                period.seekIndex = period.metadata == null ? seekIndex : new UnseekableIndex(-9223372036854775807L);
                period.durationUs = seekIndex.durationUs();
                // The period is live when its duration isn't fixed and the index reports
                // -9223372036854775807L as its duration; live sets dataType 7, otherwise 1.
                period.live = !period.fixedDuration && seekIndex.durationUs() == -9223372036854775807L;
                period.dataType = period.live ? 7 : 1;
                // A prepared period reports the refreshed duration, seekability and live flag to
                // its listener; otherwise this completes preparation.
                if (period.prepared) {
                    period.listener.onInfoRefreshed(period.durationUs, seekIndex.isSeekable(), period.live);
                    return;
                } else {
                    period.finishPrepare();
                    return;
                }
            }
        }
    }

    /**
     * Handles kind 13: stamps an event with the collector's current period and reports it under
     * code 1013 with a CollectorEvent of 19.
     */
    private final void flushPending() {
        ListenerDispatcher dispatcher = (ListenerDispatcher) target;

        // synchronizes with writers of the counters
        synchronized ((RendererCounters) arg) {
        }
        ListenerBridge self = dispatcher.listener;
        EventCollector collector = self.owner.analytics;
        EventStamp stamp = collector.eventTimeFor((PeriodId) collector.state.current);
        collector.report(stamp, 1013, new CollectorEvent(19));
    }
}
