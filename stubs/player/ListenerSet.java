/*
 * Stand-in for the media player engine's listener set: each event sent is recorded as {code, event}.
 */
package player;

import java.util.ArrayList;
import java.util.List;

public final class ListenerSet {
    public final List<Object[]> sent = new ArrayList<>();

    public void send(int code, Object event) {
        sent.add(new Object[] {code, event});
    }
}
