/*
 * Stand-in for the task library's task state: only the member DispatchRunnable calls.
 */
package tasks;

public final class TaskState {
    public boolean active;

    public boolean isActive() {
        return active;
    }
}
