/*
 * Stand-in for the media player engine's playlist loader: each load is recorded by its URI.
 */
package loading;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistLoader {
    public final Uri uri;
    public boolean loadPending;
    public final List<Uri> loads = new ArrayList<>();

    public PlaylistLoader(Uri uri) {
        this.uri = uri;
    }

    public void load(boolean allowRefresh) {
        loads.add(uri);
    }

    public void loadFrom(Uri from) {
        loads.add(from);
    }
}
