/*
 * Stand-in for the media player engine's playlist tracker: its loaders by playlist URI.
 */
package playlist;

import android.net.Uri;

import java.util.HashMap;

import loading.PlaylistLoader;

public final class PlaylistTracker {
    public final HashMap<Uri, PlaylistLoader> loaders = new HashMap<>();
}
