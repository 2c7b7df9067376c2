/*
 * Stand-in for the animation renderer's holder of its logger.
 */
package v4;

public final class h_2 {
    public static g_2 a = new g_2();
}
