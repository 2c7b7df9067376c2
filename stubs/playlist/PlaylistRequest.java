/*
 * Stand-in for the media player engine's playlist refresh request: only the field DispatchRunnable
 * reads.
 */
package playlist;

import holder.ValueHolder;

public final class PlaylistRequest {
    public final ValueHolder holder = new ValueHolder();
}
