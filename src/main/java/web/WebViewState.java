/*
 * Whether the live runtime in the web side is active. setLiveRuntimeActive writes it, and a saved
 * live-room link resumes the WebView timers only while it is set.
 */
package web;

public final class WebViewState {
    public static boolean liveRuntimeActive;
}
