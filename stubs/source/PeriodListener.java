/*
 * Stand-in for the media player engine's period info listener: only the member DispatchRunnable
 * calls.
 */
package source;

public interface PeriodListener {
    void onInfoRefreshed(long durationUs, boolean seekable, boolean live);
}
