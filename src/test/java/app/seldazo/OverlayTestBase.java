/*
 * Launches MainActivity in Robolectric with the overlay permission granted, plays the web side on
 * its overlay channel (recording every event and answering each with webReply), and puts
 * SeldaZoOverlay's static state back as it found it after each test.
 */
package app.seldazo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import bridge.WebBridge;

import com.ailive.yuntu.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;

import web.WebViewState;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OverlayTestBase.TimerCountingWebView.class)
public abstract class OverlayTestBase {
    /** Counts WebView.resumeTimers calls, which Robolectric's own shadow leaves out. */
    @Implements(WebView.class)
    public static class TimerCountingWebView extends ShadowWebView {
        public static int resumes;

        @Implementation
        protected void resumeTimers() {
            resumes++;
        }
    }

    /** What a channel call answered with notImplemented. */
    public static final Object NOT_IMPLEMENTED = new Object();

    public MainActivity activity;
    public final List<MethodCall> events = new ArrayList<>();
    /** The web side's answer to each event: NOT_IMPLEMENTED, an exception it throws, or a success value. */
    public Object webReply;

    @Before
    public void launch() {
        TimerCountingWebView.resumes = 0;
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.overlayChannel.webHandler = (call, result) -> {
            events.add(call);
            if (webReply instanceof RuntimeException) {
                throw (RuntimeException) webReply;
            } else if (webReply == NOT_IMPLEMENTED) {
                result.notImplemented();
            } else {
                result.success(webReply);
            }
        };
    }

    @After
    public void reset() {
        SeldaZoOverlay.eventBridge = null;
        SeldaZoOverlay.hideBall();
        SeldaZoOverlay.removeTip();
        SeldaZoOverlay.dismissPowerAlert(false);
        SeldaZoOverlay.pendingState = null;
        SeldaZoOverlay.speechPaused = false;
        SeldaZoOverlay.windowManager = null;
        SeldaZoOverlay.appContext = null;
        WebViewState.liveRuntimeActive = false;
    }

    /** Sends a call from the web side and returns its answer, or NOT_IMPLEMENTED. */
    public static Object call(WebBridge channel, String method, Object arguments) {
        Object[] answer = new Object[1];
        channel.send(method, arguments, new Result() {
            public void success(Object result) {
                answer[0] = result;
            }

            public void error(String code, String message, Object details) {
                throw new AssertionError(method + " failed: " + message);
            }

            public void notImplemented() {
                answer[0] = NOT_IMPLEMENTED;
            }
        });
        return answer[0];
    }

    public Object overlay(String method, Object arguments) {
        return call(activity.overlayChannel, method, arguments);
    }

    /** The names of the events the web side has received, in order. */
    public List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (MethodCall event : events) {
            names.add(event.method);
        }
        return names;
    }

    /** The arguments of each event of that name, in order. */
    public List<Object> argumentsOf(String event) {
        List<Object> arguments = new ArrayList<>();
        for (MethodCall call : events) {
            if (call.method.equals(event)) {
                arguments.add(call.arguments);
            }
        }
        return arguments;
    }

    public String lastDiagnostic() {
        List<Object> diagnostics = argumentsOf("onDiagnostic");
        return ((Map<?, ?>) diagnostics.get(diagnostics.size() - 1)).get("message").toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
