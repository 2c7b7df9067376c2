/*
 * Stand-in for an androidx fragment-library host: only the lifecycle DispatchRunnable reads.
 */
package androidx.fragment.app;

import activity.HostLifecycle;
import activity.LifecycleHost;

public class FragmentActivity implements LifecycleHost {
    public final HostLifecycle lifecycle = new HostLifecycle();

    @Override
    public HostLifecycle getLifecycle() {
        return lifecycle;
    }
}
