/* Stand-in for the androidx profile installer's diagnostic callback: keeps the last result. */
package androidx.profileinstaller;

public final class WriteResult {
    // 0 none yet, 1 written, 2 already written, 3 write failed
    public volatile int code;

    public void report(int code) {
        this.code = code;
    }
}
