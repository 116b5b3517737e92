/*
 * Listener told of a ServerTag, a UI-thread flag and a caller tag.
 */
package app.event;

import com.brasaNex.core.tools.TextTagContext.ServerTag;

public interface ServerTagListener {

    void onServerTag(ServerTag serverTag,
                     boolean invokeFromUiThread, Object callbackTag);
}
