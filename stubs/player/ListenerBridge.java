/*
 * Stand-in for the media player engine's internal listener: only the field DispatchRunnable reads.
 */
package player;

public final class ListenerBridge {
    public BridgeOwner owner;
}
