// Attribute arrays (sorted ascending) for obtainAttributes, like aapt's R.styleable.
package res;

public final class StyleableArrays {
    // color, alpha, lStar (android), then alpha, lStar (app)
    public static final int[] COLOR_STATE_LIST_ITEM = {
        android.R.attr.color,
        android.R.attr.alpha,
        android.R.attr.lStar,
        com.zhuoxu.ailive.aiyunbo.R.attr.alpha,
        com.zhuoxu.ailive.aiyunbo.R.attr.lStar,
    };
}
