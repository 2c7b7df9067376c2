/*
 * Stand-in for the activity library's back-press dispatcher; DispatchRunnable only passes it on.
 */
package activity;

public final class BackDispatcher {
}
