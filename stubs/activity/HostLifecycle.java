/*
 * Stand-in for the activity library's lifecycle: it keeps the observers added to it.
 */
package activity;

import java.util.ArrayList;
import java.util.List;

public final class HostLifecycle {
    public final List<HostObserver> observers = new ArrayList<>();

    public void addObserver(HostObserver observer) {
        observers.add(observer);
    }
}
