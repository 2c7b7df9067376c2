/*
 * Stand-in for a task library's serial executor: scheduleNext runs the next queued task.
 */
package exec;

import java.util.ArrayDeque;

public final class SerialTask {
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();

    public void scheduleNext() {
        Runnable next = queue.poll();
        if (next != null) {
            next.run();
        }
    }
}
