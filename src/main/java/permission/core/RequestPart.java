package permission.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One runtime permission request. start() reports at once when all are granted; otherwise it asks
 * the system through a headless fragment of the activity (after the rationale, for permissions the
 * user refused before) and reports the grant or the denial when the answer comes.
 */
public class RequestPart {
    public static final String FRAGMENT_TAG = "permission.core.request";

    public Context context;
    public String[] permissions;
    public RationaleHandler rationale;
    public PermissionAction granted;
    public PermissionAction denied;

    public RequestPart(Context context, String[] permissions) {
        this.context = context;
        // A null array becomes empty, which start() reports as all granted.
        this.permissions = permissions == null ? new String[0] : permissions;
    }

    public RequestPart rationale(RationaleHandler rationale) {
        this.rationale = rationale;
        return this;
    }

    public RequestPart onGranted(PermissionAction granted) {
        this.granted = granted;
        return this;
    }

    public RequestPart onDenied(PermissionAction denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        List<String> deniedList = getDenied();
        if (deniedList.isEmpty()) {
            report();
            return;
        }
        List<String> refused = getAskable(deniedList);
        // The rationale covers only permissions the user refused before. With none of those, or no
        // handler, the system is asked directly.
        if (rationale != null && !refused.isEmpty()) {
            rationale.showRationale(context, refused, new RequestParams(this));
        } else {
            requestDenied();
        }
    }

    /**
     * After a denial: the request to ask again while the system still asks the user, or null when
     * only the settings page can grant the permissions.
     */
    public RequestParams pendingParams() {
        List<String> deniedList = getDenied();
        // Null when nothing is denied or when any denied permission no longer shows a rationale: 2
        // denied with 1 askable gives null.
        if (deniedList.isEmpty() || getAskable(deniedList).size() < deniedList.size()) {
            return null;
        }
        return new RequestParams(this);
    }

    public List<String> getDenied() {
        List<String> list = new ArrayList<String>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list;
    }

    public final List<String> getAskable(List<String> deniedList) {
        List<String> list = new ArrayList<String>();
        // Outside an activity, nothing is askable.
        if (context instanceof Activity) {
            for (String permission : deniedList) {
                if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                    list.add(permission);
                }
            }
        }
        return list;
    }

    public void requestDenied() {
        List<String> deniedList = getDenied();
        // Outside an activity there is no fragment to ask through, so the current state is
        // reported at once.
        if (deniedList.isEmpty() || !(context instanceof Activity)) {
            report();
            return;
        }
        Activity activity = (Activity) context;
        PermissionFragment fragment = new PermissionFragment();
        fragment.request = this;
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commit();
        // Runs the add now, so the fragment is attached before requestPermissions, which requires
        // that.
        activity.getFragmentManager().executePendingTransactions();
        // Asks only for the permissions still denied; the result never checks the request code.
        fragment.requestPermissions(deniedList.toArray(new String[0]), 1);
    }

    public void report() {
        // Checks the permissions again instead of reading grantResults, so the outcome reflects
        // the current state.
        List<String> deniedList = getDenied();
        if (deniedList.isEmpty()) {
            if (granted != null) {
                // granted receives all the request's permissions, not only the newly granted ones.
                granted.onAction(Arrays.asList(permissions));
            }
        } else if (denied != null) {
            denied.onAction(deniedList);
        }
    }

    /**
     * Receives the system's answer for the activity it is added to, then leaves.
     */
    public static class PermissionFragment extends Fragment {
        public RequestPart request;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Removal is allowed to lose state because the answer can arrive after the activity
            // saved its state. The fragment leaves before the callbacks run.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A fragment the system recreated has no request, so that answer is dropped.
            if (request != null) {
                request.report();
            }
        }
    }
}
