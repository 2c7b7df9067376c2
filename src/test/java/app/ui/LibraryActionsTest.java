/*
 * Robolectric tests that drive ColorStateListInflater, DelayedActionRunnable, ToastRunnable and,
 * mostly, DispatchRunnable, whose kind code picks what it does with its target and argument. Each
 * DispatchRunnable case builds plain stub objects, runs one kind through the run helper and then
 * checks the fields and recorded calls the stubs keep. Several tests touch static state
 * (AppCompatDelegate.isFrameworkSyncChecked, ProfileInstaller.EMPTY_DIAGNOSTICS,
 * TaskRunner.registry and activeCount, SeldaZoOverlay.toastView), so they set it themselves before
 * acting.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.BackDispatcher;

import analytics.CollectorEvent;
import analytics.EventStamp;

import android.app.Application;
import android.app.LocaleManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.seldazo.DelayedActionRunnable;
import app.seldazo.SeldaZoOverlay;

import com.materialkolor.utils.ColorUtils;

import dispatch.StampedEvent;

import events.ListenerDispatcher;

import extract.SeekIndex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import loading.PlaylistLoader;

import media.EventPayload;
import media.MediaTimeline;
import media.PeriodInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

import player.BridgeOwner;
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

import render.RenderEvent;
import render.RendererImpl;

import source.PeriodId;
import source.StreamPeriod;

import tasks.QueuedTask;
import tasks.TaskEntry;
import tasks.TaskRunner;
import tasks.TaskScheduler;
import tasks.TaskState;

@RunWith(RobolectricTestRunner.class)
public class LibraryActionsTest {
    /**
     * Equals Long.MIN_VALUE + 1. periodRefreshBranches passes it as an index duration: a period
     * with metadata turns live, while one with fixedDuration stays not live.
     */
    private static final long UNSET = -9223372036854775807L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    /**
     * A new DispatchRunnable is built per call and run on the calling thread, so most effects can
     * be asserted right after; kind 14 instead posts to a handler, and playerEventKinds must idle
     * the looper to see it.
     */
    private static void run(int kind, Object target, Object arg) {
        new DispatchRunnable(kind, target, arg).run();
    }

    @Test
    public void selectorKeepsStatesAndColors() throws Exception {
        int id = android.R.color.primary_text_dark;
        var csl = ColorStateListInflater.createFromXml(res, res.getXml(id), app.getTheme());
        var fw = res.getColorStateList(id, app.getTheme());
        assertArrayEquals(fw.getStates(), csl.getStates());
        for (int[] spec : fw.getStates()) {
            // The two defaults differ (0 and 1) on purpose: each spec comes from getStates, so a
            // match never uses the default, and a missing or different state in the inflated list
            // shows up as a mismatch.
            assertEquals(fw.getColorForState(spec, 0), csl.getColorForState(spec, 1));
        }
    }

    @Test
    public void lStarItemGetsTargetLightnessAndKeepsAlpha() throws Exception {
        // The test expects this system XML to give one non-stateful colour whose alpha matches
        // system_neutral1_500 and whose lightness is L* 98.
        int id = res.getIdentifier("surface_light", "color", "android");
        int base = res.getColor(res.getIdentifier("system_neutral1_500", "color", "android"), null);
        var csl = ColorStateListInflater.createFromXml(res, res.getXml(id), null);
        assertFalse(csl.isStateful());
        int color = csl.getDefaultColor();
        // A tolerance of 0.5 allows for rounding, since L* is read back from an 8-bit ARGB value.
        assertEquals(98.0, ColorUtils.INSTANCE.lstarFromArgb(color), 0.5);
        assertEquals(Color.alpha(base), Color.alpha(color));
    }

    @Test
    public void nonSelectorIsRefused() {
        // A layout file, not a selector, so the inflater must refuse its root element with
        // XmlPullParserException.
        var layout = res.getXml(com.zhuoxu.ailive.aiyunbo.R.layout.live_monitor_metric);
        assertThrows(XmlPullParserException.class, () -> ColorStateListInflater.createFromXml(res, layout, null));
    }

    @Test
    public void localeSyncAppliesStoredTagsOnce() {
        var holder = new ComponentName(app, "androidx.appcompat.app.AppLocalesMetadataHolderService");
        var locales = app.getSystemService(LocaleManager.class);
        var prefs = app.getSharedPreferences("app_locales", 0);
        // commit() writes synchronously, so the runnable reads "en-US,fr" on its first run.
        prefs.edit().putString("tags", "en-US,fr").commit();
        // Cleared first, so the later assertTrue shows that this run set the flag.
        androidx.appcompat.app.AppCompatDelegate.isFrameworkSyncChecked = false;
        new DelayedActionRunnable(app, 3).run();
        assertEquals(LocaleList.forLanguageTags("en-US,fr"), locales.getApplicationLocales());
        // 1 is PackageManager.COMPONENT_ENABLED_STATE_ENABLED.
        assertEquals(1, app.getPackageManager().getComponentEnabledSetting(holder));
        assertTrue(androidx.appcompat.app.AppCompatDelegate.isFrameworkSyncChecked);

        // Already enabled: new tags and cleared locales stay untouched.
        prefs.edit().putString("tags", "de").commit();
        // Clearing the locales means any re-application of "de" would show up as a non-empty list.
        locales.setApplicationLocales(LocaleList.getEmptyLocaleList());
        androidx.appcompat.app.AppCompatDelegate.isFrameworkSyncChecked = false;
        new DelayedActionRunnable(app, 3).run();
        assertTrue(locales.getApplicationLocales().isEmpty());
        assertTrue(androidx.appcompat.app.AppCompatDelegate.isFrameworkSyncChecked);
    }

    @Test
    public void profileWriteRunsOnWorkerThread() throws Exception {
        // A one-element array, because the anonymous subclass can only capture effectively final
        // locals.
        Thread[] writer = new Thread[1];
        // Records the thread that does the write.
        var ctx = new ContextWrapper(app) {
            @Override
            public File getFilesDir() {
                writer[0] = Thread.currentThread();
                return super.getFilesDir();
            }
        };
        var marker = new File(app.getFilesDir(), "profile_installed");
        // Without deleting the marker, the installer would report 2 (already written) instead of
        // 1.
        marker.delete();
        // 0 means no result yet, so the polling loop waits for this run's report and not an
        // earlier one.
        androidx.profileinstaller.ProfileInstaller.EMPTY_DIAGNOSTICS.code = 0;

        new DelayedActionRunnable(ctx, 4).run();
        // Waits at most 500 × 10 ms = 5 s for the worker to report.
        for (int i = 0; i < 500 && androidx.profileinstaller.ProfileInstaller.EMPTY_DIAGNOSTICS.code == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, androidx.profileinstaller.ProfileInstaller.EMPTY_DIAGNOSTICS.code);
        assertTrue(marker.exists());
        assertNotNull(writer[0]);
        // A thread different from the test thread shows that the write went through the executor
        // and was not run inline.
        assertNotSame(Thread.currentThread(), writer[0]);
    }

    @Test
    public void playerEventKinds() {
        var d = new ListenerDispatcher();
        d.listener = new ListenerBridge();
        BridgeOwner owner = d.listener.owner = new BridgeOwner();
        // A known period id lets the stamps be checked by identity below.
        owner.analytics.state.current = new PeriodId("p", -1);
        var payload = new EventPayload();
        run(1, d, payload);
        assertEquals(25, owner.listeners.sent.get(0)[0]);
        assertSame(payload, ((PayloadEvent) owner.listeners.sent.get(0)[1]).payload);

        var counters = new RendererCounters();
        // Kinds 2 and 13 report to analytics with codes 1020 and 1013. Both reports are stamped
        // with the current period, and the first wraps the counters in a StampedEvent of type 16.
        run(2, d, counters);
        run(13, d, counters);
        Object[] r2 = owner.analytics.reports.get(0), r13 = owner.analytics.reports.get(1);
        var stamped = (StampedEvent) r2[2];
        assertEquals(List.of(1020, 1013), List.of(r2[1], r13[1]));
        assertSame(owner.analytics.state.current, stamped.stamp.periodId);
        assertSame(counters, stamped.counters);
        assertEquals(16, stamped.type);
        assertSame(owner.analytics.state.current, ((EventStamp) r13[0]).periodId);
        assertEquals(19, ((CollectorEvent) r13[2]).type);

        var ref = new holder.SearchAdapter();
        ref.value = new RendererImpl();
        ((RendererImpl) ref.value).dispatcher = d;
        // Kind 14 posts through this main-looper handler, so its listener call is deferred.
        d.handler = new Handler(Looper.getMainLooper());
        var event = new RenderEvent();
        run(14, ref, event);
        // Still only the kind 1 message: the posted call has not run yet.
        assertEquals(1, owner.listeners.sent.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[] {2, event}, owner.listeners.sent.get(1));
    }

    @Test
    public void stateUpdatesApplyOncePerBatch() {
        var core = new PlayerCore();
        var holder = new SourceHolder();
        core.holders.add(holder);
        core.currentState = state(new CompositeTimeline(new MediaTimeline()), new PeriodId("a", -1));
        var child = new MediaTimeline();
        child.periods.put("b", new PeriodInfo());
        child.periods.get("b").offsetUs = 500_000;
        var next = state(new CompositeTimeline(child), new PeriodId("b", -1));
        // Two pending updates of count 1 each, so the first call only counts down and the second
        // applies.
        core.pendingCount = 2;

        // The count falls from 2 to 1: nothing is applied, so the state stays unchanged and the
        // holder gets no timeline.
        run(11, core, update(true, next));
        assertNotSame(next, core.currentState);
        assertNull(holder.timeline);

        run(11, core, update(false, next));
        assertSame(next, core.currentState);
        assertSame(child, holder.timeline);
        // Reason 3 came from the first update of the batch, since the second has hasReason false.
        assertEquals(3, core.pendingReason);
        assertFalse(core.hasPendingUpdate);
        // The scratch period was filled from period "b" of the child timeline, whose offset is
        // 500_000.
        assertEquals(500_000, core.scratchPeriod.offsetUs);

        // A grouped period takes the requested position as is, without the offset lookup.
        core.scratchPeriod.offsetUs = 0;
        // With one pending update, this update applies at once. Offset 0 was set above, so a
        // lookup would show 500_000.
        core.pendingCount = 1;
        run(11, core, update(true, state(next.timeline, new PeriodId("b", 0))));
        assertEquals(0, core.scratchPeriod.offsetUs);
    }

    private static PlayerState state(MediaTimeline timeline, PeriodId id) {
        var s = new PlayerState();
        s.timeline = timeline;
        s.periodId = id;
        // Every state built here requests 1_000_000 µs.
        s.requestedPositionUs = 1_000_000;
        return s;
    }

    private static StateUpdate update(boolean hasReason, PlayerState next) {
        var u = new StateUpdate();
        u.count = 1;
        u.hasReason = hasReason;
        u.reason = 3;
        u.newState = next;
        return u;
    }

    @Test
    public void taskQueueKinds() {
        List<Object> log = new ArrayList<>();
        var task = new QueuedTask();
        // The entry action and the task callback both log task.current, recording what current is
        // each time one runs.
        var entry = new TaskEntry(() -> log.add(task.current), "k");
        task.callback = () -> log.add(task.current);
        run(8, task, entry);
        // Two runs: one while current is still null, one while it is the entry.
        assertEquals(Arrays.asList(null, entry), log);

        var scheduler = new TaskScheduler();
        var other = new QueuedTask();
        scheduler.running.add(other);
        scheduler.pending.add(task);
        scheduler.keyed.put("k", task);
        run(9, scheduler, task);
        assertEquals(Set.of(task, other), scheduler.running);
        assertTrue(scheduler.pending.isEmpty() && scheduler.keyed.isEmpty());
        // The task moves from pending (and its "k" key) into running, and both tasks are
        // dispatched, the new one first.
        assertEquals(List.of(task, other), scheduler.dispatched);

        var stopped = new TaskScheduler();
        stopped.shutdown = true;
        // A shut-down scheduler dispatches nothing.
        run(9, stopped, task);
        assertTrue(stopped.dispatched.isEmpty());

        var state = new TaskState();
        TaskRunner.registry.put(state, "x");
        TaskRunner.activeCount = 1;
        Runnable failing = () -> {
            log.add("first");
            throw new IllegalStateException();
        };
        // The exception reaches the caller, yet the next lines show the count and registry entry
        // were still cleaned up.
        assertThrows(IllegalStateException.class, () -> run(10, failing, state));
        assertEquals(0, TaskRunner.activeCount);
        assertFalse(TaskRunner.registry.containsKey(state));

        var serial = new exec.SerialTask();
        serial.queue.add(() -> log.add("next"));
        // Cleared so the log holds only what kind 12 runs: failing logs "first", then the queued
        // task runs before the exception escapes.
        log.clear();
        assertThrows(IllegalStateException.class, () -> run(12, serial, failing));
        assertEquals(List.of("first", "next"), log);
    }

    @Test
    public void playlistLoadKinds() {
        Uri a = Uri.parse("x:a"), b = Uri.parse("x:b");
        var owner = new PlaylistOwner();
        var la = new PlaylistLoader(a);
        var lb = new PlaylistLoader(b);
        owner.tracker.loaders.put(a, la);
        owner.tracker.loaders.put(b, lb);
        var request = new PlaylistRequest();
        request.holder.value = owner;
        var info = new PlaylistInfo();
        info.uri = b;
        // Only the loader registered for info.uri (b) is asked to load.
        run(15, request, info);
        assertEquals(List.of(b), lb.loads);

        la.loadPending = true;
        // A pending load is cleared and that loader loads the given uri.
        run(16, la, b);
        assertFalse(la.loadPending);
        assertEquals(List.of(b), la.loads);
    }

    private static SeekIndex index(long durationUs) {
        // A seekable index with a fixed duration, built per call.
        return new SeekIndex() {
            public long durationUs() { return durationUs; }
            public boolean isSeekable() { return true; }
        };
    }

    @Test
    public void periodRefreshBranches() {
        var known = new StreamPeriod();
        known.prepared = true;
        List<Object> info = new ArrayList<>();
        known.listener = (d, seekable, live) -> info.addAll(List.of(d, seekable, live));
        var idx = index(9_000);
        // A prepared period takes the index and its duration, sets data type 1 and tells the
        // listener (9000, seekable, not live).
        run(17, known, idx);
        assertSame(idx, known.seekIndex);
        assertEquals(9_000, known.durationUs);
        assertEquals(1, known.dataType);
        assertEquals(List.of(9_000L, true, false), info);

        var live = new StreamPeriod();
        live.metadata = new Object();
        // With metadata and no known duration, the index is swapped for an unseekable one, and the
        // period becomes live, data type 7 and prepared.
        run(17, live, index(UNSET));
        assertFalse(live.seekIndex.isSeekable());
        assertTrue(live.live);
        assertEquals(7, live.dataType);
        assertTrue(live.prepared);

        var fixed = new StreamPeriod();
        fixed.fixedDuration = true;
        // fixedDuration stops an unknown duration from making the period live.
        run(17, fixed, index(UNSET));
        assertFalse(fixed.live);
        assertEquals(1, fixed.dataType);
    }

    @Test
    public void otherKindsAndTypefaceToast() {
        List<Object> got = new ArrayList<>();
        run(0, (support.TypefaceCallback) got::add, Typeface.DEFAULT_BOLD);
        run(4, (support.ValueSource) () -> "v", (callback.ValueConsumer) got::add);
        assertEquals(List.of(Typeface.DEFAULT_BOLD, "v"), got);

        var host = new androidx.fragment.app.FragmentActivity();
        var back = new BackDispatcher();
        // Kind 3 adds a lifecycle observer tying the back dispatcher to its host.
        run(3, host, back);
        var observer = host.lifecycle.observers.get(0);
        assertSame(back, observer.dispatcher);
        assertSame(host, observer.host);

        // Kind 5 shows the soft keyboard for the given EditText.
        run(5, app, new EditText(app));
        assertTrue(shadowOf(app.getSystemService(InputMethodManager.class)).isSoftInputVisible());

        var tip = new TextView(app);
        SeldaZoOverlay.toastView = tip;
        new ToastRunnable((support.TypefaceCallback) got::add).run();
        assertSame(tip, SeldaZoOverlay.toastView);
        // Reset because toastView is static and would leak into other tests.
        SeldaZoOverlay.toastView = null;
    }
}
