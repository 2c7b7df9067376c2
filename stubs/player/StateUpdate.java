/*
 * Stand-in for the media player engine's playback info update: only the fields DispatchRunnable
 * reads.
 */
package player;

public final class StateUpdate {
    public int count;
    public boolean hasReason;
    public int reason;
    public PlayerState newState;
}
