/*
 * Stand-in for the animation renderer's logger.
 */
package v4;

import android.util.Log;

public class g_2 {
    public void warning(String message, Throwable error) {
        Log.w("LOTTIE", message, error);
    }
}
