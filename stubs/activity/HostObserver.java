/*
 * Stand-in for the activity library's lifecycle observer that ties a back dispatcher to its host.
 */
package activity;

public final class HostObserver {
    public final int kind;
    public final BackDispatcher dispatcher;
    public final LifecycleHost host;

    public HostObserver(int kind, BackDispatcher dispatcher, LifecycleHost host) {
        this.kind = kind;
        this.dispatcher = dispatcher;
        this.host = host;
    }
}
