package permission.core;

import android.content.Context;
import java.util.List;

/**
 * Asked before permissions the user refused before are requested again; it goes on with
 * params.execute() or gives up with params.cancel().
 */
public interface RationaleHandler {
    /**
     * permissions holds only the ones the system still shows a rationale for.
     */
    void showRationale(Context context, List<String> permissions, RequestParams params);
}
