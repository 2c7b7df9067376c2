/*
 * Stand-in for the media player engine's period details: only the field DispatchRunnable reads.
 */
package media;

public final class PeriodInfo {
    public long offsetUs;
}
