/*
 * Stand-in for the media player engine's analytics collector: only the members DispatchRunnable
 * calls. Each report is recorded as {stamp, code, event}.
 */
package analytics;

import java.util.ArrayList;
import java.util.List;

import source.PeriodId;

public final class EventCollector {
    public final CollectorState state = new CollectorState();
    public final List<Object[]> reports = new ArrayList<>();

    public EventStamp eventTimeFor(PeriodId periodId) {
        return new EventStamp(periodId);
    }

    public void report(EventStamp stamp, int code, Object event) {
        reports.add(new Object[] {stamp, code, event});
    }
}
