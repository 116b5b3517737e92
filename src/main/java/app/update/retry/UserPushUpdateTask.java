/*
 * Passes the token from ObnoDor.getBindToken to AppStartupService.updatePushToken when it is
 * non-empty and differs from the stored one. It stores the token only after the update succeeds,
 * so a later run tries again after a failure.
 */
package app.update.retry;

import android.os.SystemClock;
import android.text.TextUtils;

import app.account.login.AppStartupService;
import app.obnodor.ObnoDor;
import app.session.UserSession;
import app.task.BaseTask;

public class UserPushUpdateTask extends BaseTask {
    public final void updateIfChanged() {
        String oldToken = ObnoDor.getSpushToken();
        String bindToken = ObnoDor.getBindToken(false);
        if (!TextUtils.isEmpty(bindToken) && !bindToken.equals(oldToken)) {
            if ((Boolean) AppStartupService.updatePushToken(1, bindToken).getFirst()) {
                ObnoDor.setSpushToken(bindToken);
            }
        }
    }

    @Override
    public void execute() {
        if (UserSession.isLoginValid()) {
            updateIfChanged();
        } else {
            // Without a valid login it waits 10 s and then updates anyway, without checking the
            // login again.
            SystemClock.sleep(10000);
            updateIfChanged();
        }
    }

    @Override
    public String getTag() {
        return "userPushUpdate";
    }
}
