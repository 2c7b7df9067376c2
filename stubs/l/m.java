/* Stand-in for the androidx helper that parses language tags into a LocaleList. */
package l;

import android.os.LocaleList;

public final class m {
    // "en-US,fr" -> [en_US, fr]
    public static LocaleList a(String tags) {
        return LocaleList.forLanguageTags(tags);
    }
}
