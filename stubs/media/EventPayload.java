/*
 * Stand-in for the media player engine's event payload; DispatchRunnable only passes it on.
 */
package media;

public final class EventPayload {
}
