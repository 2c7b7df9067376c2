/*
 * Stand-in for an outside library's value callback: only the member DispatchRunnable calls.
 */
package callback;

public interface ValueConsumer {
    void accept(Object value);
}
