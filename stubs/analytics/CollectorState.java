/*
 * Stand-in for the media player engine's analytics state: the current period, if any.
 */
package analytics;

public final class CollectorState {
    public Object current;
}
