/* Stand-in for the androidx app-compat delegate implementation (only its context). */
package androidx.appcompat.app;

import android.content.Context;

public class AppCompatDelegateImpl extends AppCompatDelegate {
    public Context context;
}
