/*
 * Stand-in for the media player engine's assertions: only the member DispatchRunnable calls.
 */
package support;

public final class Checks {
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
