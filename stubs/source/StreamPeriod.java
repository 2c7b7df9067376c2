/*
 * Stand-in for the media player engine's progressive media period: only the members
 * DispatchRunnable uses.
 */
package source;

import extract.SeekIndex;

public final class StreamPeriod {
    public Object metadata;
    public SeekIndex seekIndex;
    public long durationUs;
    public boolean fixedDuration;
    public boolean live;
    public int dataType;
    public boolean prepared;
    public PeriodListener listener;

    public void finishPrepare() {
        prepared = true;
    }
}
