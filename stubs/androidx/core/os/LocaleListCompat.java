/* Stand-in for androidx LocaleListCompat. */
package androidx.core.os;

import android.os.LocaleList;

/**
 * Only the empty list and isEmpty exist in this stub, unlike androidx LocaleListCompat, which also
 * has forLanguageTags, get, size and toLanguageTags.
 */
public final class LocaleListCompat {
    private static final LocaleListCompat EMPTY =
            new LocaleListCompat(new LocaleListPlatformWrapper(LocaleList.getEmptyLocaleList()));
    public final LocaleListPlatformWrapper impl;

    public LocaleListCompat(LocaleListPlatformWrapper impl) {
        this.impl = impl;
    }

    public static LocaleListCompat getEmptyLocaleList() {
        return EMPTY;
    }

    public boolean isEmpty() {
        return impl.localeList.isEmpty();
    }
}
