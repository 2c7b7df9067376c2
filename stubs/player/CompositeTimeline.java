/*
 * Stand-in for the media player engine's playlist timeline: it joins its children's periods.
 */
package player;

import media.MediaTimeline;

public final class CompositeTimeline extends MediaTimeline {
    public final MediaTimeline[] children;

    public CompositeTimeline(MediaTimeline... children) {
        this.children = children;
        for (MediaTimeline child : children) {
            periods.putAll(child.periods);
        }
    }
}
