/*
 * Stand-in for the media player engine's seek map: only the members DispatchRunnable calls.
 */
package extract;

public interface SeekIndex {
    long durationUs();

    boolean isSeekable();
}
