/*
 * Stand-in for the task library's task: only the fields DispatchRunnable uses.
 */
package tasks;

public final class QueuedTask {
    public TaskEntry current;
    public Runnable callback;
}
