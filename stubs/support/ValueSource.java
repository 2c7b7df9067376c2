/*
 * Stand-in for the support library's value supplier: only the member DispatchRunnable calls.
 */
package support;

public interface ValueSource {
    Object get();
}
