/*
 * Stand-in for the host engine's reply to one method call: exactly one of the three is called.
 */
package y5;

public interface Result {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
