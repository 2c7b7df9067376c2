/*
 * Stand-in for the media player engine's analytics event: renderer counters under a stamp and type.
 */
package dispatch;

import analytics.EventStamp;
import player.RendererCounters;

public final class StampedEvent {
    public final EventStamp stamp;
    public final RendererCounters counters;
    public final int type;

    public StampedEvent(EventStamp stamp, RendererCounters counters, int type) {
        this.stamp = stamp;
        this.counters = counters;
        this.type = type;
    }
}
