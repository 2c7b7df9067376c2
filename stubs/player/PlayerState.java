/*
 * Stand-in for the media player engine's playback info: only the fields DispatchRunnable reads.
 */
package player;

import media.MediaTimeline;
import source.PeriodId;

public final class PlayerState {
    public MediaTimeline timeline;
    public PeriodId periodId;
    public long requestedPositionUs;
    public long positionUs;
}
