/*
 * Stand-in for the media player engine's renderer event; DispatchRunnable only passes it on.
 */
package render;

public final class RenderEvent {
}
