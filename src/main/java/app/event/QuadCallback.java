/*
 * Callback taking an event code and three untyped payload values.
 */
package app.event;

public interface QuadCallback {

    void invoke(int eventFired, Object payload, Object payload2, Object payload3);
}
