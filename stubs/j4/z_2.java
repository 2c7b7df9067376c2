/*
 * Stand-in for the animation renderer's result listener, which receives a failed composition's
 * error.
 */
package j4;

public interface z_2 {
    void onResult(Object result);
}
