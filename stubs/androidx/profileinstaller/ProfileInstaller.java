/*
 * Stand-in for the androidx profile installer. The "profile" is a marker file
 * "profile_installed" in the app's files dir.
 */
package androidx.profileinstaller;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Executor;

public final class ProfileInstaller {
    public static final WriteResult EMPTY_DIAGNOSTICS = new WriteResult();

    // On executor: writes the marker unless present (or force), then reports 1, 2 or 3 to callback.
    public static void writeProfile(Context context, Executor executor, WriteResult callback, boolean force) {
        executor.execute(() -> {
            File marker = new File(context.getFilesDir(), "profile_installed");
            if (!force && marker.exists()) {
                callback.report(2);
                return;
            }
            try {
                Files.write(marker.toPath(), new byte[0]);
                callback.report(1);
            } catch (IOException e) {
                callback.report(3);
            }
        });
    }
}
