/*
 * Stand-in for the task library's queued work item: only the members DispatchRunnable uses.
 */
package tasks;

import holder.ValueHolder;

public final class TaskEntry {
    public final Runnable action;
    public final Object key;
    public ValueHolder handle;

    public TaskEntry(Runnable action, Object key) {
        this.action = action;
        this.key = key;
    }

    public Object key() {
        return key;
    }
}
