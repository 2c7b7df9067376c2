/*
 * Stand-in for the androidx app-locales storage helper. Tags are kept as one comma-separated
 * string under key "tags" in the app's "app_locales" SharedPreferences.
 */
package androidx.appcompat.app;

import android.content.Context;

public final class AppLocalesStorageHelper {
    // Stored app-locale tags, "" when none stored.
    public static String readLocales(Context context) {
        return context.getSharedPreferences("app_locales", Context.MODE_PRIVATE).getString("tags", "");
    }
}
