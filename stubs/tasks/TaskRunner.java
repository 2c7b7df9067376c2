/*
 * Stand-in for the task library's runner bookkeeping: only the members DispatchRunnable uses.
 */
package tasks;

import java.util.HashMap;

public final class TaskRunner {
    public static final HashMap<TaskState, Object> registry = new HashMap<>();
    public static final Object lock = new Object();
    public static int activeCount;

    public static void release(TaskState state) {
        registry.remove(state);
    }
}
