/*
 * Stand-in for the support library's platform constants: only the field DispatchRunnable reads.
 */
package support;

import android.os.Build;

public final class Platform {
    public static final int SDK_LEVEL = Build.VERSION.SDK_INT;
}
