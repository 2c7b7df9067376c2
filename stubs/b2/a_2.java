/* Stand-in for the androidx profile installer's executor; only kind 1 (direct) is used. */
package b2;

import java.util.concurrent.Executor;

public final class a_2 implements Executor {
    public a_2(int kind) {
    }

    // Runs the command on the calling thread.
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
