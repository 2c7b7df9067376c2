/*
 * Stand-in for the support library's font-loaded callback: only the member DispatchRunnable calls.
 */
package support;

import android.graphics.Typeface;

public interface TypefaceCallback {
    void deliver(Typeface typeface);
}
