/*
 * Callback taking an event code and one untyped payload.
 */
package app.event;

public interface ObjectCallback {
    void invoke(int eventFired, Object payload);
}
