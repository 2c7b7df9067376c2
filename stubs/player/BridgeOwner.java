/*
 * Stand-in for the media player engine's player that owns a listener bridge: only the fields
 * DispatchRunnable reads.
 */
package player;

import analytics.EventCollector;

public final class BridgeOwner {
    public final ListenerSet listeners = new ListenerSet();
    public final EventCollector analytics = new EventCollector();
}
