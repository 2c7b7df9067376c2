/*
 * The README's start: the host (Robolectric) launches MainActivity, and this example plays the
 * web side on its three channels, printing each answer and each event that comes back. It is left
 * out of the test run.
 */
package com.ailive.yuntu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import bridge.WebBridge;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import io.flutter.plugin.common.MethodChannel.Result;

@RunWith(RobolectricTestRunner.class)
public class LiveOverlayStart {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user grants the overlay permission in system settings.
        ShadowSettings.setCanDrawOverlays(true);
        activity.overlayChannel.webHandler = (call, result) -> {
            System.out.println("event  " + call.method + " " + call.arguments);
            result.success(null);
        };
        call(activity.buildChannel, "getBuildNumber", null);
        call(activity.settingsChannel, "getRestrictionState", null);
        call(activity.overlayChannel, "show", Map.of("isSpeechPaused", false));
        call(activity.overlayChannel, "showPanel", null);
        call(activity.overlayChannel, "updatePanel", Map.of("taskName", "晚间直播", "onlineNumber", 128,
                "spokenText", "欢迎来到直播间", "startedAtMs", System.currentTimeMillis() - 3725000L));
        call(activity.overlayChannel, "showToast", Map.of("message", "已连接"));
        call(activity.overlayChannel, "showPowerAlert", Map.of("remaining", "15"));
        call(activity.overlayChannel, "hide", null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void call(WebBridge channel, String method, Object arguments) {
        channel.send(method, arguments, new Result() {
            public void success(Object result) {
                System.out.println("answer " + method + " -> " + result);
            }

            public void error(String code, String message, Object details) {
                System.out.println("answer " + method + " -> error " + code + ": " + message);
            }

            public void notImplemented() {
                System.out.println("answer " + method + " -> notImplemented");
            }
        });
    }
}
