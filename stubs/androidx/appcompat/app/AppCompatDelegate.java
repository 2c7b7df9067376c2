/*
 * Stand-in for the androidx app-compat delegate base (locale bookkeeping only), with its helpers
 * around the platform's language tags and LocaleManager.
 */
package androidx.appcompat.app;

import android.app.LocaleManager;
import android.os.LocaleList;

import androidx.core.os.LocaleListCompat;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AppCompatDelegate {
    // Set once the app-locale sync step has run.
    public static boolean isFrameworkSyncChecked;
    // Live delegates, held weakly, in insertion order.
    public static final Set<WeakReference<AppCompatDelegate>> activityDelegates = new LinkedHashSet<>();
    // Locales stored for pre-33 platforms; null when none.
    public static LocaleListCompat storedAppLocales;

    public static final class Api24Impl {
        // "en-US,fr" -> [en_US, fr]
        public static LocaleList localeListForLanguageTags(String tags) {
            return LocaleList.forLanguageTags(tags);
        }
    }

    public static final class Api33Impl {
        public static LocaleList localeManagerGetApplicationLocales(Object localeService) {
            return ((LocaleManager) localeService).getApplicationLocales();
        }

        public static void localeManagerSetApplicationLocales(Object localeService, LocaleList locales) {
            ((LocaleManager) localeService).setApplicationLocales(locales);
        }
    }
}
