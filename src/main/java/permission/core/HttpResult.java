package permission.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

/**
 * Entry to runtime permissions: with(context).permission(...) builds a request, settingPage opens
 * the app's page in the system settings.
 */
public class HttpResult {
    public Context context;

    public static HttpResult with(Context context) {
        HttpResult result = new HttpResult();
        result.context = context;
        return result;
    }

    public static HttpResult settingPage(Context context) {
        // The same as with(); the caller then calls start to open the settings page.
        return with(context);
    }

    public RequestPart permission(String[] permissions) {
        return new RequestPart(context, permissions);
    }

    /**
     * Opens the app's settings page, for a result with requestCode when the context is an activity.
     */
    public void start(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Only an activity can receive a result. Any other context needs NEW_TASK to start an
        // activity.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * True when one of the denied permissions can no longer be asked for (the user chose "don't ask
     * again"), so only the settings page can grant it.
     */
    public static boolean hasAlwaysDenied(Context context, List<String> denied) {
        // A non-activity context or a null list gives false.
        if (!(context instanceof Activity) || denied == null) {
            return false;
        }
        for (String permission : denied) {
            // The platform check is also false for a permission never asked, so call this only
            // after a denial.
            if (!((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
