/*
 * Stand-in for the media player engine's analytics event time: the period it belongs to.
 */
package analytics;

import source.PeriodId;

public final class EventStamp {
    public final PeriodId periodId;

    public EventStamp(PeriodId periodId) {
        this.periodId = periodId;
    }
}
