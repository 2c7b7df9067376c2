/* Stand-in for the androidx app-compat delegate implementation (only its context). */
package l;

import android.content.Context;

public class d0_2 extends q_2 {
    public Context t;
}
