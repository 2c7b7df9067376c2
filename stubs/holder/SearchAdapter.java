/*
 * Stand-in for the media player engine's weak renderer reference: only the field DispatchRunnable
 * reads.
 */
package holder;

public final class SearchAdapter {
    public Object value;
}
