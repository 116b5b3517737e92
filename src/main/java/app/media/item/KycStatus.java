/*
 * Holds a user's identity verification state: document numbers, image urls and status codes for
 * each check. applyResponse copies the id card and Paytm statuses from a server JSON object.
 * isVerificationNeeded decides from the settings mode, the bank status and the selfie url.
 */
package app.media.item;

import com.alibaba.fastjson.JSONObject;

import app.bootstrap.store.ImSettings;
import app.util.JsonUtils;
import app.util.StringUtils;

public class KycStatus {
    public int reviewCount;
    public int verifyLevel;
    public long updatedAt;
    public String faceUrl;
    public String bankName;

    public String addressProof;
    public String selfieUrl;
    public String idCardImage;
    public String verifyMessage;
    public String rejectReason;
    public String kycReferenceId;
    public String docNumber;
    public String panNumber;
    public String voterId;
    public String passportNumber;
    public String aadhaarNumber;
    public int bankStatus;
    public int faceStatus;
    public int primaryIdStatus;
    public int idCardStatus;
    /** paytm */
    public int paytmStatus;

    /**
     * A null object returns false and changes nothing; otherwise only the two id statuses and
     * paytmStatus are written.
     */
    public boolean applyResponse(JSONObject json) {
        if (json != null) {
            // A value above -2 sets both id statuses, so 1 gives 1 and 1. At -2 or below,
            // including the fallback of -2, they are read from idCardStatus1 and idCardStatus2,
            // each with -1 as fallback.
            int code0 = JsonUtils.getInt(json, "idCardStatus", -2);
            if (code0 <= -2) {
                primaryIdStatus = JsonUtils.getInt(json, "idCardStatus1", -1);
                idCardStatus = JsonUtils.getInt(json, "idCardStatus2", -1);
            }else {
                primaryIdStatus = code0;
                idCardStatus = code0;
            }

            paytmStatus = JsonUtils.getInt(json, "paytmAuthStatus", -1);

            return true;
        }

        return false;
    }

    /**
     * Only mode 1 looks at the fields, and it needs bankStatus 1 and a non-empty selfie url; every
     * other mode answers true.
     */
    public boolean isVerificationNeeded() {
        if (ImSettings.getMode() == 1) {
            if (bankStatus == 1 && !StringUtils.isEmpty(selfieUrl)) {
                return true;
            }

            return false;
        }

        return true;
    }
}
