/* Stand-in for the androidx API 33 helper around the platform LocaleManager. */
package l;

import android.app.LocaleManager;
import android.os.LocaleList;

public final class n_2 {
    public static LocaleList a(Object localeService) {
        return ((LocaleManager) localeService).getApplicationLocales();
    }

    public static void b(Object localeService, LocaleList locales) {
        ((LocaleManager) localeService).setApplicationLocales(locales);
    }
}
