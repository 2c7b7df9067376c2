/*
 * Stand-in for the activity library's lifecycle owner: only the member DispatchRunnable calls.
 */
package activity;

public interface LifecycleHost {
    HostLifecycle getLifecycle();
}
