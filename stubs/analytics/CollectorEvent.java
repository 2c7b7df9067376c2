/*
 * Stand-in for the media player engine's analytics event carrying only a type code.
 */
package analytics;

public final class CollectorEvent {
    public final int type;

    public CollectorEvent(int type) {
        this.type = type;
    }
}
