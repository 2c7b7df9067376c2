/*
 * Stand-in for the animation renderer's result listener, which receives a failed composition's
 * error.
 */
package com.airbnb.lottie;

public interface LottieListener {
    void onResult(Object result);
}
