/*
 * Stand-in for the task library's scheduler: only the members DispatchRunnable uses. dispatch
 * records the task.
 */
package tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class TaskScheduler {
    public boolean shutdown;
    public final HashSet<QueuedTask> running = new HashSet<>();
    public final HashSet<QueuedTask> pending = new HashSet<>();
    public final HashMap<Object, QueuedTask> keyed = new HashMap<>();
    public final List<QueuedTask> dispatched = new ArrayList<>();

    public void dispatch(QueuedTask task) {
        dispatched.add(task);
    }
}
