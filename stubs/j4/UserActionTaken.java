/*
 * Stand-in for the animation renderer's record of what the user asked the view to do.
 */
package j4;

public enum UserActionTaken {
    PLAY_OPTION
}
