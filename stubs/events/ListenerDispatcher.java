/*
 * Stand-in for the media player engine's renderer event dispatcher: only the fields
 * DispatchRunnable reads.
 */
package events;

import android.os.Handler;

import player.ListenerBridge;

public final class ListenerDispatcher {
    public Handler handler;
    public ListenerBridge listener;
}
