/*
 * Stand-in for the host engine's named method channel between this app and its web side; the
 * engine is not rebuilt. Calls coming in from the web side go to the handler the app set; calls
 * going out reach the web side's handler, and are answered notImplemented where it set none.
 */
package bridge;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

public final class WebBridge {
    public final String name;
    /** The app's handler for calls coming in. */
    public MethodCallHandler handler;
    /** The web side's handler for calls going out. */
    public MethodCallHandler webHandler;

    public WebBridge(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    /** Sends a call from the app to the web side; callback may be null. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        deliver(webHandler, new MethodCall(method, arguments), callback);
    }

    /** Sends a call from the web side to the app. */
    public void send(String method, Object arguments, Result callback) {
        deliver(handler, new MethodCall(method, arguments), callback);
    }

    private static void deliver(MethodCallHandler target, MethodCall call, Result callback) {
        Result reply = callback != null ? callback : new Result() {
            public void success(Object result) {
            }

            public void error(String code, String message, Object details) {
            }

            public void notImplemented() {
            }
        };
        if (target == null) {
            reply.notImplemented();
            return;
        }
        try {
            target.onMethodCall(call, reply);
        } catch (Exception e) {
            reply.error("error", e.getMessage(), null);
        }
    }
}
