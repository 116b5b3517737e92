/*
 * Wraps the account server calls (password and third-party login, payout account and KYC document
 * binding, phone binding, KYC status and profile reads) as static methods, each built around an
 * ApiRequests call and reporting through a Payload. Every method starts its Payload with FALSE and
 * sets first to TRUE only on success or a cache hit. On failure, third carries a server or parse
 * message and second sometimes a code. Logins fill a DraftItem, hand it to UserSession and
 * SessionHelper, then reconnect the socket. Profile reads save MediaItem records through
 * RecordStore and post event 170 when the user read is the current one, and some 304 replies fall
 * back to locally stored KYC or user records.
 */
package app.account.login;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.brasaNex.platform.tools.AppLogs;

import app.media.item.DraftItem;
import app.bootstrap.store.RecordStore;
import app.bootstrap.store.PmsManager;
import app.util.StringUtils;
import app.util.JsonUtils;
import app.R;
import app.api.ApiRequests;
import app.api.ApiResult;
import app.api.LoginManager;
import app.analytics.events.AnalyticsEvents;
import app.analytics.events.AnalyticsTracker;
import app.core.base.AppContext;
import app.event.bus.EventBus;
import app.event.Payload;
import app.ui.util.ResourceUtils;
import app.bootstrap.parser.ErrorHandler;
import app.config.parse.UserParser;
import app.bootstrap.store.LoginTracker;
import app.bootstrap.store.SessionHelper;
import app.holder.AppSingleton;
import app.config.UserConfig;
import app.verify.AppLinkConfig;
import app.verify.AuthResult;
import app.verify.DocumentSelection;
import app.media.item.KycStatus;
import app.media.item.MediaItem;
import app.session.UserSession;
import app.socket.SocketManager;

public class LoginActions extends AppStartupBase {
    /**
     * 登录，成功时保存会话信息并返回注册步骤
     */
    public static Payload loginWithAuth(LoginManager loginManager, String userId, String encryptedPassword, boolean isPwd,
                                        boolean autoChose, boolean regByThird, boolean guestUpgrade, boolean spcPwd) {
        // Taken before the request and passed to isSuccessAt, so the success check uses the time
        // the call started, not when it returned.
        long now = System.currentTimeMillis();
        Payload payload = new Payload(Boolean.FALSE);
        ApiResult apiResult = ApiRequests.login(userId, encryptedPassword, autoChose, spcPwd);
        // When autoParse is false, only the raw message field goes back in third and second stays
        // unset.
        if(apiResult.autoParse) {
            if(apiResult.isSuccessAt(now)) {
                try {
                    DraftItem clientSession = new DraftItem();
                    JSONObject dataJson = apiResult.getResult();
                    String authName = JsonUtils.getString(dataJson, "authName");
                    // An empty authName falls back to the userId typed in, so the session's authName
                    // is never left blank after a parsed success.
                    if(StringUtils.isEmpty(authName)) {
                        clientSession.authName = userId;
                    } else {
                        clientSession.authName = authName;
                    }
                    // A missing uid becomes 0 in the session.
                    clientSession.userId = JsonUtils.getLong(dataJson, "uid", 0L);
                    clientSession.token = JsonUtils.getString(dataJson, "token");
                    // A missing regStep defaults to 0 here; the value is copied to the session and
                    // returned in second on success.
                    int regStep = JsonUtils.getInt(dataJson, "regStep", 0);
                    clientSession.regStep = regStep;
                    clientSession.inviteCode = JsonUtils.getString(dataJson, "invCode");
                    clientSession.visible = false;
                    clientSession.autoSave = true;
                    clientSession.published = true;
                    clientSession.authToken = JsonUtils.getString(dataJson, "authToken");
                    // Only a guest upgrade sets guestUpgrade; every other login stores false.
                    if(guestUpgrade) {
                        clientSession.guestUpgrade = true;
                    } else {
                        clientSession.guestUpgrade = false;
                    }
                    clientSession.locked = false;
                    // UserSession receives the new session before anything is saved or refreshed
                    // below.
                    UserSession.applyLoginResult(clientSession);
                    // Both branches save the login data. Step 1 also sets login state 2 and skips
                    // the Pms refresh, while any other step, e.g. 0 or 3, refreshes Pms for the
                    // new user id instead.
                    if(clientSession.regStep == 1) {
                        SessionHelper.saveLoginData(clientSession);
                        SessionHelper.setLoginState(2);
                    } else {
                        SessionHelper.saveLoginData(clientSession);
                        PmsManager.refreshPms(clientSession.userId);
                    }
                    // 登录成功后重新连接
                    SocketManager.getInstance().reconnect();
                    // On a parse exception second stays unset and third carries the parse-error
                    // string, so only first tells success apart.
                    payload.setFirst(Boolean.TRUE);
                    payload.setSecond(clientSession.regStep);
                } catch (Exception e) {
                    AppLogs.logException(e);
                    payload.setThird(ResourceUtils.getString2(R.string.resonse_parse_error));
                }
            } else {
                // A server-side failure returns its code in second and its message in third, with
                // first still FALSE.
                payload.setSecond(apiResult.getCode());
                payload.setThird(apiResult.getMessage());
            }
        } else {
            payload.setThird(apiResult.message);
        }
        return payload;
    }

    /**
     * 登录
     */
    public static Payload login(String userId, String encryptedPassword) {
        // Plain password login: no manager, isPwd and spcPwd true, while autoChose, regByThird and
        // guestUpgrade are false.
        return loginWithAuth(null, userId, encryptedPassword, true, false, false, false, true);
    }

    /**
     * 绑定收款账户
     */
    public static Payload bindAccount(AuthResult account) {
        // Tracking runs only after the server accepts; a Paytm account is tracked as a login,
        // UPI and bank as auth states 1 and 2.
        Payload payload = new Payload(Boolean.FALSE);
        ApiResult apiResult = ApiRequests.setReceivableAccount(account);
        if (null != apiResult && apiResult.autoParse) {
            if(apiResult.isSuccess()) {
                // An account that is none of Paytm, UPI or bank is saved without tracking but is
                // still reported as a success.
                if(account.isPaytm()) {
                    LoginTracker.trackLogin(1, 1, account.accountId, null);
                } else if(account.isUpi()) {
                    LoginTracker.trackAuthState(1, account);
                } else if(account.isBank()) {
                    LoginTracker.trackAuthState(2, account);
                }
                // The server message is returned on success too, so third holds the server text
                // whenever the result was parsed.
                payload.setThird(apiResult.getMessage());
                payload.setFirst(Boolean.TRUE);
            } else {
                payload.setThird(apiResult.getMessage());
            }
        } else {
            payload.setThird(apiResult.message);
            payload.setFirst(Boolean.FALSE);
        }
        return payload;
    }

    /**
     * 设置用户认证信息
     * @param document 认证信息
     */
    public static Payload submitKycDocument(DocumentSelection document) {
        Payload payload = new Payload(Boolean.FALSE);
        ApiResult apiResult = ApiRequests.setUserSafeAuth(document);
        if(apiResult.autoParse){
            if(apiResult.isSuccess()) {
                // Both branches track with second argument 2 and the document's label and value; a
                // PAN uses first argument 2, any other document 3.
                if(document.isPan()) {
                    LoginTracker.trackLogin(2, 2, document.label, document.value);
                } else {
                    LoginTracker.trackLogin(3, 2, document.label, document.value);
                }
                // The local profile takes the document's hint and code only after the server has
                // accepted the document.
                RecordStore.updateProfile(document.hint, document.code);
                payload.setThird(apiResult.getMessage());
                payload.setFirst(Boolean.TRUE);
            } else {
                // Of the methods here, only this one passes a failed result to ErrorHandler before
                // returning its message.
                ErrorHandler.handleError(apiResult);
                payload.setThird(apiResult.getMessage());
                payload.setFirst(Boolean.FALSE);
            }
        } else {
            payload.setThird(apiResult.message);
            payload.setFirst(Boolean.FALSE);
        }
        return payload;
    }

    /**
     * 三方登录
     */
    public static Payload loginWithThirdParty(AppLinkConfig appLink) {
        long now = System.currentTimeMillis();
        Payload payload = new Payload(Boolean.FALSE);
        ApiResult apiResult = ApiRequests.thirdPartyLogin(appLink);
        if(apiResult.autoParse){
            if(apiResult.isSuccessAt(now)) {
                // Runs as soon as the server reports success and before parsing, so the
                // first-install referrer for this openId is cleared even if parsing below throws.
                UserConfig.clearFirstInstallReferrer(appLink.openId);
                try {
                    DraftItem clientSession = new DraftItem();
                    JSONObject loginData = apiResult.getResult();
                    clientSession.userId = JsonUtils.getLong(loginData, "uid", 0L);
                    clientSession.authName = JsonUtils.getString(loginData, "authName");
                    clientSession.token = JsonUtils.getString(loginData, "token");
                    clientSession.authToken = JsonUtils.getString(loginData, "authToken");
                    clientSession.inviteCode = JsonUtils.getString(loginData, "invCode");
                    clientSession.visible = false;

                    // A missing regStep yields -1 here, while loginWithAuth defaults to 0.
                    int regStep = JsonUtils.getInt(loginData, "regStep", -1);
                    JSONObject thirdResult = JsonUtils.getJsonObject(loginData, "thirdResult");
                    if(null != thirdResult) {
                        JsonUtils.getString(thirdResult, "openId");
                        JsonUtils.getString(thirdResult, "email");
                        JsonUtils.getString(thirdResult, "nickName");
                        JsonUtils.getString(thirdResult, "uid");
                    }

                    // isReg 1 fires the finishRegs analytics event and comes back as TRUE in
                    // third; any other value, including a missing one (-1), gives FALSE.
                    int isReg = JsonUtils.getInt(loginData, "isReg", -1);
                    if(isReg == 1) {
                        AnalyticsTracker.trackEvent(AppContext.getContext(), AnalyticsEvents.finishRegs);
                    }
                    // Unlike loginWithAuth, the session is saved before UserSession receives it,
                    // and there is no Pms refresh or login-state change. guestUpgrade, regStep and
                    // the autoSave, published and locked flags are not set on the DraftItem.
                    SessionHelper.saveLoginData(clientSession);
                    UserSession.applyLoginResult(clientSession);
                    long regTime = JsonUtils.getLong(loginData, "regAt", 0L);
                    // A missing regAt saves 0; fetchUser reads UserConfig.getRegTime when its own
                    // regAt is 0.
                    UserConfig.saveRegTime(regTime);
                    SocketManager.getInstance().reconnect();
                    // On success third is a Boolean and second the int regStep, but every failure
                    // path below puts a String in third and Boolean.FALSE in second, so callers
                    // must check first before casting either.
                    payload.setThird(isReg == 1);
                    payload.setSecond(regStep);
                    payload.setFirst(Boolean.TRUE);
                } catch (Exception e) {
                    AppLogs.logException(e);
                    payload.setThird(ResourceUtils.getString2(R.string.resonse_parse_error));
                    payload.setSecond(Boolean.FALSE);
                    payload.setFirst(Boolean.FALSE);
                }
            } else {
                payload.setThird(apiResult.getMessage());
                payload.setSecond(Boolean.FALSE);
                payload.setFirst(Boolean.FALSE);
            }
        } else {
            payload.setThird(apiResult.message);
            payload.setSecond(Boolean.FALSE);
            payload.setFirst(Boolean.FALSE);
        }
        return payload;
    }

    /**
     * 获取当前用户的认证信息，304时使用本地缓存
     */
    public static Payload fetchKycStatus() {
        Payload payload = new Payload(Boolean.FALSE);
        ApiResult apiResult = ApiRequests.getUserSafeAuth();
        if(apiResult.autoParse) {
            if(apiResult.isSuccess()) {
                try {
                    // A null parse result still counts as success: nothing is saved and third is
                    // null.
                    KycStatus authInfo = UserParser.parseSafeAuth(apiResult.getResult(), false);
                    if(authInfo != null) {
                        LoginTracker.saveKycStatus(UserSession.userId, authInfo);
                    }
                    payload.setThird(authInfo);
                    payload.setFirst(Boolean.TRUE);
                } catch (Exception e) {
                    AppLogs.logException(e);
                    payload.setThird(ResourceUtils.getString2(R.string.resonse_parse_error));
                    // Both this parse failure and the server failure below call cacheResult(true)
                    // and leave first FALSE.
                    apiResult.cacheResult(true);
                }
            } else {
                payload.setThird(apiResult.getMessage());
                apiResult.cacheResult(true);
            }
        } else {
            // A 304 answers from the KYC record saved for the current user. With no saved record
            // it falls through, e.g. a 304 with nothing stored returns first FALSE, second
            // getCode() and third the raw message.
            if(apiResult.statusCode == 304) {
                KycStatus authInfo = LoginTracker.loadKycStatus(UserSession.userId);
                if(authInfo != null) {
                    payload.setThird(authInfo);
                    payload.setFirst(Boolean.TRUE);
                    return payload;
                }
            }
            payload.setSecond(apiResult.getCode());
            payload.setThird(apiResult.message);
        }
        return payload;
    }

    /**
     * 获取用户基本信息，304且forceRefresh时使用本地记录
     */
    public static Payload loadUserInfo(long userId, boolean forceRefresh) {
        // The request is for userId, where 0 means the current user.
        long now = System.currentTimeMillis();
        Payload payload = new Payload(Boolean.FALSE);
        // A userId of 0 is replaced by the current session id, e.g. 0 with current user 42
        // requests 42; the same substitution sets user.userId below.
        ApiResult apiResult = ApiRequests.getBaseInfo(userId == 0 ? UserSession.userId : userId);
        if(apiResult.autoParse) {
            if(apiResult.isSuccessAt(now)) {
                try {
                    // A success without a userInfo object, or an exception while filling the user,
                    // drops to the parse-error result after the try.
                    JSONObject infoData = JsonUtils.getJsonObject(apiResult.getResult(), "userInfo");
                    if(infoData != null) {
                        MediaItem user = new MediaItem();
                        user.userId = userId == 0 ? UserSession.userId : userId;
                        UserParser.fillUser(user, infoData);
                        // 保存用户信息
                        if(!RecordStore.saveRecord(user)) {
                            // A failed save still returns the user as a success; it only calls
                            // cacheResult(true).
                            apiResult.cacheResult(true);
                        }
                        AppSingleton.getInstance().put(user);
                        AppSingleton.getInstance().remove(user.userId);
                        payload.setThird(user);
                        payload.setFirst(Boolean.TRUE);
                        // 如果是获取自己的信息则发送事件
                        if(user.userId == UserSession.userId) {
                            // The event is posted only when the user read is the current session
                            // user, so reads of other users stay silent.
                            Intent _intent = new Intent();
                            _intent.putExtra("nofince", 171);
                            EventBus.getDefault().postEvent(170, _intent);
                        }
                        return payload;
                    }
                } catch (Exception e) {
                    AppLogs.logException(e);
                }
                payload.setThird(ResourceUtils.getString2(R.string.resonse_parse_error));
                apiResult.cacheResult(true);
            } else {
                int code = apiResult.getNormalizedCode();
                // Normalized codes 0, 2 and 3 save a placeholder record holding only the id and
                // errorCode; any other code saves nothing.
                if(code == 0 || code == 2 || code == 3) {
                    MediaItem user = new MediaItem();
                    user.userId = userId;
                    user.errorCode = code;
                    RecordStore.saveRecord(user);
                }
                payload.setSecond(code);
                payload.setThird(apiResult.getMessage());
                payload.setFirst(Boolean.FALSE);
            }
        } else {
            // A 304 reads the locally saved record only when forceRefresh is set. Otherwise second
            // carries the HTTP status code, where fetchKycStatus uses getCode().
            if(apiResult.statusCode == 304 && forceRefresh) {
                MediaItem userInfo = RecordStore.findRecordAndTouch(userId);
                if(userInfo != null) {
                    payload.setThird(userInfo);
                    payload.setFirst(Boolean.TRUE);
                    return payload;
                }
            }
            payload.setSecond(apiResult.statusCode);
            payload.setThird(apiResult.message);
        }
        return payload;
    }

    /**
     * 绑定手机号
     * @param phone 手机号
     * @param otp 验证码
     */
    public static Payload bindPhone(String phone, String otp) {
        Payload payload = new Payload(Boolean.FALSE);
        ApiResult apiResult = ApiRequests.setBindPhone(phone, otp);
        if(apiResult.autoParse) {
            if(apiResult.isSuccess()) {
                // The phone is stored as the bound phone; the KYC record, which the bound phone
                // changes, is read again.
                LoginTracker.saveBindPhone(phone);
                // The refresh's own Payload is ignored, so a failed KYC read does not turn a
                // successful bind into a failure.
                fetchKycStatus();
                payload.setThird(apiResult.getMessage());
                payload.setFirst(Boolean.TRUE);
            } else {
                payload.setThird(apiResult.getMessage());
                payload.setFirst(Boolean.FALSE);
            }
        } else {
            payload.setThird(apiResult.message);
            payload.setFirst(Boolean.FALSE);
        }
        return payload;
    }

    /**
     * 获取用户信息
     * @param userId 用户id
     */
    public static Payload fetchUser(long userId) {
        long now = System.currentTimeMillis();
        Payload payload = new Payload(Boolean.FALSE);
        // Follows the loadUserInfo flow against getUserInfoDetails, adds regTime and address, and
        // has no 304 fallback.
        ApiResult apiResult = ApiRequests.getUserInfoDetails(userId);
        if(apiResult.autoParse){
            if(apiResult.isSuccessAt(now)) {
                try {
                    JSONObject infoData = JsonUtils.getJsonObject(apiResult.getResult(), "userInfo");
                    if(infoData != null) {
                        MediaItem user = new MediaItem();
                        user.userId = userId == 0 ? UserSession.userId : userId;
                        UserParser.fillUser(user, infoData);
                        long regTime = JsonUtils.getLong(infoData, "regAt", 0L);
                        // Example: regAt absent or 0 gives UserConfig.getRegTime(), the time saved
                        // at third-party login. The fallback applies to whichever user is read,
                        // not only the current one.
                        if(regTime == 0) {
                            regTime = UserConfig.getRegTime();
                        }
                        user.regTime = regTime;
                        user.address = JsonUtils.getString(infoData, "address");
                        // 保存用户信息
                        RecordStore.saveRecord(user);
                        // 如果是获取自己的信息则发送事件
                        if(user.userId == UserSession.userId) {
                            Intent _intent = new Intent();
                            _intent.putExtra("nofince", 171);
                            EventBus.getDefault().postEvent(170, _intent);
                        }
                        AppSingleton.getInstance().remove(user.userId);
                        payload.setThird(user);
                        payload.setFirst(Boolean.TRUE);
                        return payload;
                    }
                } catch (Exception e) {
                    AppLogs.logException(e);
                }
                payload.setThird(ResourceUtils.getString2(R.string.resonse_parse_error));
                apiResult.cacheResult(true);
            } else {
                int code = apiResult.getNormalizedCode();
                if(code == 0 || code == 2 || code == 3) {
                    MediaItem user = new MediaItem();
                    user.userId = userId;
                    user.errorCode = code;
                    RecordStore.saveRecord(user);
                }
                payload.setSecond(code);
                payload.setThird(apiResult.getMessage());
                payload.setFirst(Boolean.FALSE);
                // Unlike loadUserInfo, a server failure here also calls cacheResult(true).
                apiResult.cacheResult(true);
            }
        } else {
            // A result without autoParse returns only its message, with no 304 handling.
            payload.setThird(apiResult.message);
        }
        return payload;
    }

}
