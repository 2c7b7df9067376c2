/*
 * Stand-in for the host engine's method-channel types: the handler of the calls that arrive on a
 * channel, and the reply to one call, of which exactly one of the three is called. The channel
 * itself is played by bridge.WebBridge; the engine is not rebuilt.
 */
package io.flutter.plugin.common;

public final class MethodChannel {
    private MethodChannel() {
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result) throws Exception;
    }

    public interface Result {
        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }
}
