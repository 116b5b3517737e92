package permission.core;

import java.util.List;

/**
 * Told the permissions of a request that were granted, or those still denied.
 */
public interface PermissionAction {
    /**
     * granted receives every permission of the request; denied receives only those still missing.
     */
    void onAction(List<String> permissions);
}
