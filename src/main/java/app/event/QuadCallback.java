package app.event;

public interface QuadCallback {

    /**
     * Receives the fired event code with three payload objects.
     */
    void invoke(int eventFired, Object Payload, Object Payload2, Object Payload3);
}
