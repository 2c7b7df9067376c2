/*
 * Stand-in for the media player engine's renderer counters; DispatchRunnable only locks on it.
 */
package player;

public final class RendererCounters {
}
