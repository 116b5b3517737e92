package app.config.parse;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import app.core.feature.storage.db.ProfileTable;
import app.event.bus.EventBus;
import app.media.item.KycStatus;
import app.media.item.MediaItem;
import app.session.UserSession;
import app.util.JsonUtils;

/**
 * Reads user records and KYC answers. The KYC form keeps the payout accounts in these fields:
 * faceUrl the Paytm number, aadhaarNumber the UPI id, passportNumber the bank account, voterId
 * the IFSC and docNumber the bank name.
 */
public class UserParser {

    /**
     * Null when there is no answer.
     */
    public static KycStatus parseSafeAuth(JSONObject json, boolean cached) {
        KycStatus status = new KycStatus();
        // Without a usable answer nothing is filled in and the caller gets null.
        if (!status.applyResponse(json)) {
            return null;
        }
        status.faceUrl = JsonUtils.getString(json, "paytmAccount");
        status.aadhaarNumber = JsonUtils.getString(json, "upiId");
        status.passportNumber = JsonUtils.getString(json, "bankAccount");
        status.voterId = JsonUtils.getString(json, "ifsc");
        status.docNumber = JsonUtils.getString(json, "bankName");
        status.panNumber = JsonUtils.getString(json, "panNumber");
        status.bankStatus = JsonUtils.getInt(json, "bankStatus", 0);
        status.selfieUrl = JsonUtils.getString(json, "selfieUrl");
        // Stays 0 when the answer has no "updatedAt".
        status.updatedAt = JsonUtils.getLong(json, "updatedAt", 0L);
        return status;
    }

    public static void fillUser(MediaItem user, JSONObject info) {
        user.title = JsonUtils.getString(info, "authName");
        // Unlike authName, the nickname is never null: a missing value gives "".
        user.name = JsonUtils.getStringOrDefault(info, "nickName", "");
        user.regTime = JsonUtils.getLong(info, "regAt", 0L);
        user.depositCount = JsonUtils.getInt(info, "depositCount", 0);
        // The logged-in user's balance is the real account's; the cached profile is read again,
        // and the pages that show it are told (event 171, nofince 171).
        if (user.userId == UserSession.userId && info.containsKey("balance")) {
            // Uses replace, so a user without a profile row gets one, and later
            // ProfileTable.addAmount calls find it.
            ProfileTable.saveBalance(String.valueOf(user.userId), info.getDoubleValue("balance"));
            UserSession.setUserProfile(null);
            Intent intent = new Intent();
            intent.putExtra("nofince", 171);
            EventBus.getDefault().postEvent(171, intent);
        }
    }
}
