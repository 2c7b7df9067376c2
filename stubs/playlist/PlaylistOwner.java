/*
 * Stand-in for the media player engine's playlist source: only the field DispatchRunnable reads.
 */
package playlist;

public final class PlaylistOwner {
    public final PlaylistTracker tracker = new PlaylistTracker();
}
