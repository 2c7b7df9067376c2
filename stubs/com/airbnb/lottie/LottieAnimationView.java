/*
 * Stand-in for the animation renderer's view: an ImageView showing a LottieDrawable. setAnimation
 * reads the composition from a raw resource and hands a failure to the failure listener, by
 * default the library's own (CompositionErrorCallback kind 1). The renderer is not rebuilt.
 */
package com.airbnb.lottie;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import app.seldazo.CompositionErrorCallback;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LottieAnimationView extends ImageView {
    /** Set false when the owner stops the animation, so it is not resumed on attach. */
    public boolean autoPlay;
    public final Set<UserActionTaken> userActionsTaken = new HashSet<>();
    public final LottieDrawable lottieDrawable = new LottieDrawable();
    public LottieListener failureListener = new CompositionErrorCallback(1);

    public LottieAnimationView(Context context) {
        super(context);
        setImageDrawable(lottieDrawable);
    }

    public void setFailureListener(LottieListener listener) {
        failureListener = listener;
    }

    public void setAnimation(int rawRes) {
        try (InputStream in = getResources().openRawResource(rawRes)) {
            JSONObject composition = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            double frameRate = composition.getDouble("fr");
            double frames = composition.getDouble("op") - composition.getDouble("ip");
            if (frameRate <= 0 || frames <= 0 || composition.getInt("w") <= 0 || composition.getInt("h") <= 0) {
                throw new IllegalArgumentException("Composition has no frames or no size");
            }
            // The colour of the first layer's first filled shape, or a plain blue without one.
            int color = Color.rgb(37, 99, 235);
            JSONArray items = composition.getJSONArray("layers").getJSONObject(0)
                    .getJSONArray("shapes").getJSONObject(0).optJSONArray("it");
            for (int i = 0; items != null && i < items.length(); i++) {
                if ("fl".equals(items.getJSONObject(i).optString("ty"))) {
                    JSONArray rgba = items.getJSONObject(i).getJSONObject("c").getJSONArray("k");
                    color = Color.rgb((float) rgba.getDouble(0), (float) rgba.getDouble(1), (float) rgba.getDouble(2));
                    break;
                }
            }
            lottieDrawable.setComposition((long) (frames * 1000 / frameRate), color);
        } catch (Exception e) {
            failureListener.onResult(e);
        }
    }

    public void setRepeatCount(int count) {
        lottieDrawable.animator.setRepeatCount(count);
    }

    public void setRepeatMode(int mode) {
        lottieDrawable.animator.setRepeatMode(mode);
    }

    /** What the user asked the view to do. */
    public enum UserActionTaken {
        PLAY_OPTION
    }
}
