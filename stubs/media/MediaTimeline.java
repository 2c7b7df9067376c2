/*
 * Stand-in for the media player engine's timeline: its periods by uid, and only the members
 * DispatchRunnable calls.
 */
package media;

import java.util.HashMap;

public class MediaTimeline {
    public final HashMap<Object, PeriodInfo> periods = new HashMap<>();

    public boolean isEmpty() {
        return periods.isEmpty();
    }

    public void fillPeriod(Object uid, PeriodInfo info) {
        info.offsetUs = periods.get(uid).offsetUs;
    }
}
