/* Stand-in for the androidx app-compat delegate base (locale bookkeeping only). */
package l;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class q_2 {
    // Set once the app-locale sync step has run.
    public static boolean o;
    // Live delegates, held weakly, in insertion order.
    public static final Set<WeakReference<q_2>> p_3 = new LinkedHashSet<>();
    // Locales stored for pre-33 platforms; null when none.
    public static e0.e_2 l_3;
}
