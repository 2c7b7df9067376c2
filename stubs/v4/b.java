/*
 * Stand-in for the animation renderer's log helpers.
 */
package v4;

public final class b {
    /** Logs a warning through the renderer's logger. */
    public static void c(String message, Throwable error) {
        h_2.a.warning(message, error);
    }
}
