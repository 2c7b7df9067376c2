/* Stand-in for the androidx LocaleListCompat platform wrapper. */
package e0;

import android.os.LocaleList;

public final class f_2 {
    public final LocaleList a;

    public f_2(LocaleList a) {
        this.a = a;
    }
}
