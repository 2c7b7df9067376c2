/*
 * Stand-in for the host engine's handler of the calls that arrive on a channel.
 */
package y5;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result) throws Exception;
}
