/*
 * Stand-in for the host engine's method call: the name and the loosely typed arguments of one call
 * on a channel. The engine itself is not rebuilt.
 */
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
