/*
 * Stand-in for the media player engine's media source holder: only the field DispatchRunnable sets.
 */
package player;

import media.MediaTimeline;

public final class SourceHolder {
    public MediaTimeline timeline;
}
