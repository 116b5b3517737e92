package app.bootstrap.store;

import app.account.login.LoginActions;
import app.config.UserConfig;
import app.media.item.KycStatus;
import app.session.UserSession;
import app.task.schedule.TaskLauncher;
import app.task.schedule.TaskScheduler;
import app.util.JsonUtils;
import app.verify.AuthResult;
import base.util.PrefsHelper;

/**
 * Each user's KYC and withdraw-account state (KycStatus, kept as JSON in the user's prefs file),
 * updated from what the user submits and what the server pushes; and the reload of a user record.
 */
public class LoginTracker {

    public static boolean saveKycStatus(Long uid, KycStatus status) {
        return PrefsHelper.putString(UserConfig.getUserPrefsName(uid), "kyc_status", JsonUtils.toJsonString(status));
    }

    /**
     * null when nothing is stored for the user.
     */
    public static KycStatus loadKycStatus(Long uid) {
        return JsonUtils.parseObject(PrefsHelper.getString(UserConfig.getUserPrefsName(uid), "kyc_status", ""), KycStatus.class);
    }

    /**
     * Falls back to an empty KycStatus when none is stored, so the updates below never hit null.
     */
    private static KycStatus currentStatus() {
        KycStatus status = loadKycStatus(UserSession.userId);
        return status != null ? status : new KycStatus();
    }

    /**
     * type 1: the Paytm number (account) with its status; 2 and 3: a PAN (its number) or Aadhaar
     * submission with the status of that document.
     */
    public static void trackLogin(int type, int state, String account, String number) {
        KycStatus status = currentStatus();
        // Type 1 writes faceUrl and paytmStatus, and number is ignored. Type 2 writes panNumber
        // and primaryIdStatus.
        if (type == 1) {
            status.faceUrl = account;
            status.paytmStatus = state;
        } else if (type == 2) {
            status.panNumber = number;
            status.primaryIdStatus = state;
        } else {
            // Every type other than 1 and 2 lands here, and only the status is kept.
            status.idCardStatus = state;
        }
        saveKycStatus(UserSession.userId, status);
    }

    /**
     * type 1: the UPI id; 2: the bank account with its IFSC and bank name.
     */
    public static void trackAuthState(int type, AuthResult account) {
        KycStatus status = currentStatus();
        // Type 1 stores only accountId, in aadhaarNumber. Every other type writes passportNumber,
        // voterId and docNumber together.
        if (type == 1) {
            status.aadhaarNumber = account.accountId;
        } else {
            status.passportNumber = account.accountId;
            status.voterId = account.ifsc;
            status.docNumber = account.bankName;
        }
        saveKycStatus(UserSession.userId, status);
    }

    /**
     * A pushed status (KycStatus.applyResponse) replaces the stored document and Paytm statuses.
     */
    public static void trackKycStatus(KycStatus pushed) {
        // Only the three statuses are replaced; the stored numbers and account fields are kept.
        KycStatus status = currentStatus();
        status.primaryIdStatus = pushed.primaryIdStatus;
        status.idCardStatus = pushed.idCardStatus;
        status.paytmStatus = pushed.paytmStatus;
        saveKycStatus(UserSession.userId, status);
    }

    public static boolean saveBindPhone(String phone) {
        return UserConfig.setUserString("bind_phone", phone);
    }

    /**
     * Reloads a stored user record from the server in the background.
     */
    public static void syncCurrentUser(long id) {
        // The call does not wait: the reload is handed to TaskLauncher.
        TaskLauncher.launch(1, false);
    }

    public static void syncOtherUser(final long id) {
        // Runs on TaskScheduler, off the calling thread; id is final so the Runnable can capture
        // it.
        TaskScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                LoginActions.fetchUser(id);
            }
        });
    }
}
