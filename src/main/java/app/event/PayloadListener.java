/*
 * Listener that EventDispatcher calls with each delivered Payload.
 */
package app.event;

import java.util.EventListener;

public interface PayloadListener extends EventListener {
    void onPayload(Payload payload);
}
