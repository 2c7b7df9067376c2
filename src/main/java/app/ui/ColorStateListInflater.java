/*
 * Builds a ColorStateList from a selector XML resource in one pass over the parser events. Each
 * direct item child becomes one color and one state spec, kept in two parallel growable arrays. An
 * item's color is read from its attributes, or, when the attribute points at a non-color resource,
 * taken as the default color of that resource inflated recursively. An optional alpha multiplier
 * and an optional L* target then adjust the color; the L* case bisects chroma and lightness with
 * the CamColor and ColorMath helpers.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import com.zhuoxu.ailive.aiyunbo.R;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParserException;

import res.StyleableArrays;

public abstract class ColorStateListInflater {
    /**
     * One scratch TypedValue per thread, created on first use and reused by later and recursive
     * calls on that thread.
     */
    public static final ThreadLocal typedValueCache = new ThreadLocal();

    /**
     * Expects the parser before the root tag and consumes events up to the selector's end tag.
     * Throws XmlPullParserException when there is no start tag or the root is not selector; a null
     * theme reads attributes without theme resolution.
     */
    public static ColorStateList createFromXml(Resources resources, XmlResourceParser xmlResourceParser, Resources.Theme theme) throws IOException, XmlPullParserException {
        AttributeSet asAttributeSet = Xml.asAttributeSet(xmlResourceParser);
        int next;
        // skip ahead to the first start tag or the end of the document
        do {
            next = xmlResourceParser.next();
        } while (next != 2 && next != 1);
        if (next != 2) {
            throw new XmlPullParserException("No start tag found");
        }
        String name = xmlResourceParser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(xmlResourceParser.getPositionDescription() + ": invalid color state list tag " + name);
        }
        // colors[i] pairs with stateSpecs[i], and count is the number of filled slots.
        int[] colors = new int[20];
        int[][] stateSpecs = new int[20][];
        // Items sit one level below the selector; an END_TAG (3) shallower than that is the
        // selector's own end and stops the loop.
        int innerDepth = xmlResourceParser.getDepth() + 1;
        int count = 0;
        while (true) {
            int type = xmlResourceParser.next();
            if (type == 1) {
                break;
            }
            int depth = xmlResourceParser.getDepth();
            if (depth < innerDepth && type == 3) {
                break;
            }
            // Other tags at item depth are ignored; an item with no state attributes still yields
            // one entry, with an empty spec that matches any state.
            if (type == 2 && depth <= innerDepth && xmlResourceParser.getName().equals("item")) {
                int[] itemAttrs = StyleableArrays.COLOR_STATE_LIST_ITEM;
                TypedArray obtainAttributes = theme == null ? resources.obtainAttributes(asAttributeSet, itemAttrs) : theme.obtainStyledAttributes(asAttributeSet, itemAttrs, 0, 0);
                int resourceId = obtainAttributes.getResourceId(0, -1);
                int color;
                if (resourceId != -1) {
                    ThreadLocal threadLocal = typedValueCache;
                    TypedValue typedValue = (TypedValue) threadLocal.get();
                    if (typedValue == null) {
                        typedValue = new TypedValue();
                        threadLocal.set(typedValue);
                    }
                    resources.getValue(resourceId, typedValue, true);
                    int valueType = typedValue.type;
                    // TypedValue types 28 through 31 are the color integer types, so getColor can
                    // read them directly.
                    if (valueType < 28 || valueType > 31) {
                        // not a plain color: resolve the referenced color state list
                        try {
                            // Any failure while parsing the referenced file falls back to reading
                            // the attribute as a plain color.
                            try (XmlResourceParser nested = resources.getXml(resourceId)) {
                                color = createFromXml(resources, nested, theme).getDefaultColor();
                            }
                        } catch (Exception e) {
                            color = obtainAttributes.getColor(0, -65281);
                        }
                    } else {
                        color = obtainAttributes.getColor(0, -65281);
                    }
                } else {
                    color = obtainAttributes.getColor(0, -65281);
                }
                float alphaMod = 1.0f;
                // Attribute index 1 takes precedence over index 3; with neither set the multiplier
                // stays 1.0 and alpha is unchanged.
                if (obtainAttributes.hasValue(1)) {
                    alphaMod = obtainAttributes.getFloat(1, 1.0f);
                } else if (obtainAttributes.hasValue(3)) {
                    alphaMod = obtainAttributes.getFloat(3, 1.0f);
                }
                // Index 2 is used only on API 31 and above when set, otherwise index 4; the -1
                // default means no L* target.
                float lStar = (Build.VERSION.SDK_INT >= 31 && obtainAttributes.hasValue(2)) ? obtainAttributes.getFloat(2, -1.0f) : obtainAttributes.getFloat(4, -1.0f);
                obtainAttributes.recycle();
                int attributeCount = asAttributeSet.getAttributeCount();
                int[] stateSpec = new int[attributeCount];
                int index = 0;
                int stateCount = 0;
                while (index < attributeCount) {
                    int attributeNameResource = asAttributeSet.getAttributeNameResource(index);
                    // Every attribute except color, the two alphas and the two lStars becomes a
                    // state; a false value stores the negated id, so state_pressed="false" matches
                    // only when pressed is off.
                    if (attributeNameResource != android.R.attr.color && attributeNameResource != android.R.attr.alpha && attributeNameResource != R.attr.alpha && attributeNameResource != android.R.attr.lStar && attributeNameResource != R.attr.lStar) {
                        int nextStateCount = stateCount + 1;
                        if (!asAttributeSet.getAttributeBooleanValue(index, false)) {
                            attributeNameResource = -attributeNameResource;
                        }
                        stateSpec[stateCount] = attributeNameResource;
                        stateCount = nextStateCount;
                    }
                    index++;
                }
                // stateSpec was sized for all attributes, so trimming drops the unused tail; color
                // plus two states gives length 2.
                int[] trimmedStateSet = StateSet.trimStateSet(stateSpec, stateCount);
                boolean hasLStar = lStar >= 0.0f && lStar <= 100.0f;
                if (alphaMod != 1.0f || hasLStar) {
                    // Scales and rounds half up: alpha 255 with multiplier 0.5 gives (int)(127.5 +
                    // 0.5) = 128. Results above 255 or below 0 are clamped.
                    int alpha = (int) ((Color.alpha(color) * alphaMod) + 0.5f);
                    int clampedAlpha;
                    if (alpha < 0) {
                        clampedAlpha = 0;
                    } else if (alpha > 255) {
                        clampedAlpha = 255;
                    } else {
                        clampedAlpha = alpha;
                    }
                    lStarSearch:
                    if (hasLStar) {
                        CamColor cam = CamColor.fromColor(color);
                        float hue = cam.hue;
                        float chroma = cam.chroma;
                        ColorViewingConditions conditions = ColorViewingConditions.DEFAULT;
                        // With chroma below 1, or an L* that rounds to 0 or 100, the search is
                        // skipped and the color comes from L* alone.
                        if (chroma < 1.0d || Math.round(lStar) <= 0.0d || Math.round(lStar) >= 100.0d) {
                            color = ColorMath.colorFromLstar(lStar);
                        } else {
                            float clampedHue = hue < 0.0f ? 0.0f : Math.min(360.0f, hue);
                            float testChroma = chroma;
                            float lowChroma = 0.0f;
                            boolean firstPass = true;
                            CamColor best = null;
                            // bisect the chroma until a color with the requested L* is found
                            while (Math.abs(lowChroma - chroma) >= 0.4f) {
                                float bestLstarDiff = 1000.0f;
                                float high = 100.0f;
                                float low = 0.0f;
                                float bestDistance = 1000.0f;
                                CamColor match = null;
                                // bisect the lightness for the current chroma
                                while (Math.abs(low - high) > 0.01f) {
                                    // Builds a color at lightness mid with the current chroma and
                                    // hue, then measures its L*. A result below the target moves
                                    // low up, otherwise high moves down, until the window is 0.01
                                    // wide.
                                    float mid = ((high - low) / 2.0f) + low;
                                    int argb = CamColor.fromJch(mid, testChroma, clampedHue).toArgb(ColorViewingConditions.DEFAULT);
                                    float red = ColorMath.linearize(Color.red(argb));
                                    float green = ColorMath.linearize(Color.green(argb));
                                    float blue = ColorMath.linearize(Color.blue(argb));
                                    float[] row = ColorMath.SRGB_TO_XYZ[1];
                                    // Y is the middle row of SRGB_TO_XYZ applied to the linearized
                                    // channels, divided by 100; L* is then 903.2963·Y below
                                    // 0.008856452 and 116·cbrt(Y) − 16 above it.
                                    float y = ((blue * row[2]) + ((green * row[1]) + (red * row[0]))) / 100.0f;
                                    float candidateLstar = y <= 0.008856452f ? y * 903.2963f : (((float) Math.cbrt(y)) * 116.0f) - 16.0f;
                                    float lstarDiff = Math.abs(lStar - candidateLstar);
                                    // A candidate qualifies when its L* is within 0.2 of the
                                    // target and its distance from a rebuild at the clamped hue,
                                    // pow(dE, 0.63)·1.41, is at most 1.0. A later qualifying
                                    // candidate replaces an earlier one.
                                    if (lstarDiff < 0.2f) {
                                        CamColor candidate = CamColor.fromColor(argb);
                                        CamColor reference = CamColor.fromJch(candidate.lightness, candidate.chroma, clampedHue);
                                        float deltaJ = candidate.jStar - reference.jStar;
                                        float deltaA = candidate.aStar - reference.aStar;
                                        float deltaB = candidate.bStar - reference.bStar;
                                        float distance = (float) (Math.pow(Math.sqrt((deltaB * deltaB) + ((deltaA * deltaA) + (deltaJ * deltaJ))), 0.63d) * 1.41d);
                                        if (distance <= 1.0f) {
                                            bestDistance = distance;
                                            bestLstarDiff = lstarDiff;
                                            match = candidate;
                                        }
                                    }
                                    if (bestLstarDiff == 0.0f && bestDistance == 0.0f) {
                                        break;
                                    }
                                    if (candidateLstar < lStar) {
                                        low = mid;
                                    } else {
                                        high = mid;
                                    }
                                }
                                // With chroma 40, the first pass tests 40 and returns on a match,
                                // otherwise tests 20. A match then raises lowChroma to 20 and
                                // tests 30; a miss lowers the bound to 20 and tests 10, until the
                                // bounds are 0.4 apart.
                                if (firstPass) {
                                    if (match != null) {
                                        color = match.toArgb(conditions);
                                        // Leaving the labeled block skips the fallback below but
                                        // still applies the clamped alpha.
                                        break lStarSearch;
                                    }
                                    testChroma = ((chroma - lowChroma) / 2.0f) + lowChroma;
                                    firstPass = false;
                                } else {
                                    if (match == null) {
                                        chroma = testChroma;
                                    } else {
                                        best = match;
                                        lowChroma = testChroma;
                                    }
                                    testChroma = ((chroma - lowChroma) / 2.0f) + lowChroma;
                                }
                            }
                            // best holds the last match from the later passes; with none, the
                            // color comes from L* alone.
                            if (best == null) {
                                color = ColorMath.colorFromLstar(lStar);
                            } else {
                                color = best.toArgb(conditions);
                            }
                        }
                    }
                    // The top byte is always replaced by the clamped alpha, so an item with only
                    // an L* target keeps its original alpha.
                    color = (clampedAlpha << 24) | (16777215 & color);
                }
                int newCount = count + 1;
                if (newCount > colors.length) {
                    // Grows to 8 while count is at most 4, otherwise doubles; from the initial 20
                    // slots, the 21st item grows both arrays to 40.
                    int[] grownColors = new int[count <= 4 ? 8 : count * 2];
                    System.arraycopy(colors, 0, grownColors, 0, count);
                    colors = grownColors;
                }
                colors[count] = color;
                if (newCount > stateSpecs.length) {
                    int[][] grownSpecs = (int[][]) Array.newInstance(stateSpecs.getClass().getComponentType(), count <= 4 ? 8 : count * 2);
                    System.arraycopy(stateSpecs, 0, grownSpecs, 0, count);
                    stateSpecs = grownSpecs;
                }
                stateSpecs[count] = trimmedStateSet;
                count = newCount;
            }
        }
        // Copies into exact-size arrays; a selector with no items yields an empty ColorStateList.
        int[] finalColors = new int[count];
        int[][] finalStateSpecs = new int[count][];
        System.arraycopy(colors, 0, finalColors, 0, count);
        System.arraycopy(stateSpecs, 0, finalStateSpecs, 0, count);
        return new ColorStateList(finalStateSpecs, finalColors);
    }
}
