/*
 * Stand-in for an outside library's reference holder: only the field DispatchRunnable reads.
 */
package holder;

public final class ValueHolder {
    public Object value;
}
