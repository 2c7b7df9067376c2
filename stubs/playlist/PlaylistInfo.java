/*
 * Stand-in for the media player engine's playlist details: only the field DispatchRunnable reads.
 */
package playlist;

import android.net.Uri;

public final class PlaylistInfo {
    public Uri uri;
}
