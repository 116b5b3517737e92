/*
 * Runs the app's startup network syncs as static calls, each sending one request through
 * ApiRequests, reading the JSON result and writing what it finds into the shared settings stores
 * (AppConfig, ImSettings, UserConfig, DeviceUtils, ModelCache). The Payload-returning calls put
 * the success flag in the first slot, the server code in the second, and a message, raw body or
 * extra value in the third. syncAppConfig and syncSession share one flow that also passes upgrade
 * data to handleUpgrade, shield flags to parseShieldInfo and host lists to ConfigParser. Upgrade
 * and shield results are persisted as JSON under the coreupgrate and coreshield settings, so later
 * calls with getFromCache can read them back without a request.
 */
package app.account.login;

import com.app.client.R;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brasaNex.core.model.overt.ClientShieldInfo;
import com.brasaNex.core.model.overt.ClientUpgrateInfo;
import com.brasaNex.core.websocket.JWebSocketClientService;

import java.util.List;

import app.api.ApiRequests;
import app.api.ApiResult;
import app.bootstrap.store.DeviceUtils;
import app.bootstrap.store.ImSettings;
import app.bootstrap.store.ModelCache;
import app.bootstrap.store.PmsManager;
import app.config.AppConfig;
import app.config.UserConfig;
import app.config.parse.ConfigParser;
import app.event.Payload;
import app.event.bus.EventBus;
import app.image.FileUtils;
import app.image.ImageTypes;
import app.model.data.ResultCodes;
import app.ui.util.ResourceUtils;
import app.verify.VerificationRequest;
import app.core.base.AppContext;
import app.util.JsonUtils;
import app.util.StringUtils;

/**
 * Holds only static methods and no instance state; the cached reads in handleUpgrade and
 * parseShieldInfo only find data after a non-cache call has stored it.
 */
public class AppStartupService extends AppStartupBase {

    /**
     * Fetches the core main config and, on success with a data object, refreshes the startup
     * settings, overwriting several absent values with defaults or empty strings. Failure paths
     * set the code and message from the result, or use rawJson when the response was not
     * auto-parsed.
     */
    public static Payload syncAppConfig(boolean reload) {

        // Captured before the request, so isSuccessAt receives the time the sync started rather
        // than the time the response arrived.
        long currentTime = System.currentTimeMillis();
        Payload payload = new Payload(false);

        ApiResult apiResult = ApiRequests.getCoreMain(false);
        if (apiResult.autoParse) {
            if (apiResult.isSuccessAt(currentTime)) {
                JSONObject data = apiResult.getResult();
                if (data != null) {

                    String channel = StringUtils.getDefaultChannel();
                    AppConfig.setAppBrandVersionChannel(channel);

                    // Cleared before the ImSettings writes below, so those writes land on an
                    // emptied cache.
                    ImSettings.clearCache();

                    int status = JsonUtils.getInt(data, "update", 0);
                    // An update flag of 1 caches the raw result. If getCoremainStatus is then 0,
                    // the sync stops with the no-data message and the first slot left at the
                    // constructor's value; otherwise processing continues as for status 0.
                    if (status == 1) {
                        apiResult.cacheResult(true);
                        if (AppConfig.getCoremainStatus() == 0) {
                            payload.setThird(ResourceUtils.getString2(R.string.err_data_none));
                            return payload;
                        }
                    }

                    // Reached only past the update gate, so the sync time is recorded only when
                    // settings are actually applied.
                    AppConfig.saveCoremainTime(true);

                    // The IM auth is written unconditionally here, whereas syncSession writes it
                    // only when imAuthInfo is present.
                    JSONObject imAuthObj = JsonUtils.getJsonObject(data, "imAuthInfo");
                    long imUid = JsonUtils.getLong(imAuthObj, "uid", 0);
                    String imToken = JsonUtils.getString(imAuthObj, "token");
                    ImSettings.setImAuth(imUid, imToken);

                    // A missing freshchat entry defaults to 1. The id and key pair is stored only
                    // when both are non-blank, so a partial pair keeps the previously stored keys.
                    int freshChat = JsonUtils.getInt(data, "freshchat", 1);
                    ImSettings.setFreshchatEnabled(freshChat);
                    String freshchatId = JsonUtils.getString(data, "freshchatid");
                    String freshchatKey = JsonUtils.getString(data, "freshchatkey");
                    if (!StringUtils.isBlank(freshchatId) && !StringUtils.isBlank(freshchatKey)) {
                        ImSettings.setFreshchatKeys(freshchatId, freshchatKey);
                    }

                    // Missing help and service-email entries overwrite the stored values with
                    // empty strings.
                    String whatsapp = JsonUtils.getStringOrDefault(data, "whatappHelp",
                            "");
                    AppConfig.setHelpUrlWhatsapp(whatsapp);

                    String pmsMail = JsonUtils.getStringOrDefault(data, "serviceEmail",
                            "");
                    AppConfig.setEmailServiceApp(pmsMail);

                    int openStatuses = JsonUtils.getInt(data, "openStatuses", 0);
                    AppConfig.setAppOpenStatuses(openStatuses);

                    String shareAppUrl = JsonUtils.getString(data, "shareAppUrl");
                    // openOtpVal defaults to 1 when missing, and the share link replaces the
                    // stored one only when it is non-blank.
                    int openOtpVal = JsonUtils.getInt(data, "openOtpVal", 1);
                    ImSettings.setOpenOtp(openOtpVal);
                    if (!StringUtils.isBlank(shareAppUrl)) {
                        UserConfig.setShareLink(shareAppUrl);
                    }

                    // handleUpgrade stores its result under coreupgrate; parseShieldInfo stores
                    // under coreshield only when testTryHs is present.
                    handleUpgrade(data, false);

                    parseShieldInfo(data, false);

                    // Uses parseConfig on the config object as given, while syncSession uses
                    // applyConfig and only on a non-empty config.
                    JSONObject config = JsonUtils.getJsonObject(data, "config");
                    ConfigParser.parseConfig(config);

                    JSONObject domain = JsonUtils.getJsonObject(data, "domain");
                    // Without a domain object, the host settings keep their previous values.
                    if (domain != null) {
                        ConfigParser.applyHosts(domain, false);

                        // dynamiclink share
                        List<String> shareHosts = ConfigParser.parseShareHosts(domain);
                        // With one host, that host is used; with more, an index computed from
                        // Math.random and the list size picks one. A missing or empty list clears
                        // the share host.
                        if (shareHosts != null && shareHosts.size() > 0) {
                            int index = 0;
                            if (shareHosts.size() > 1) {
                                double count = shareHosts.size();
                                index = (int) (Math.random() * count - 1.0);
                            }
                            String shareHost = shareHosts.get(index);
                            AppConfig.setDynamiclinkShare(shareHost);
                        } else {
                            AppConfig.setDynamiclinkShare("");
                        }

                        // dynamiclink appws
                        List<String> appwHosts = ConfigParser.parseWsHosts(domain);
                        // Joins the WebSocket hosts with commas. The list is non-empty here, so
                        // dropping the last character is safe: for hosts a and b, the loop builds
                        // a,b, and the substring leaves a,b.
                        if (appwHosts != null && appwHosts.size() > 0) {
                            String ws = "";
                            for (int i = 0; i < appwHosts.size(); i++) {
                                String wshost = appwHosts.get(i);
                                ws = ws + wshost + ",";
                            }
                            ws = ws.substring(0, ws.length() - 1);
                            AppConfig.setDynamiclinkAppWs(ws);
                        } else {
                            AppConfig.setDynamiclinkAppWs("");
                        }
                    }

                    payload.setFirst(true);
                    return payload;

                }

                // Success without a data object is reported as a failure with the no-data message,
                // and the raw result is cached.
                payload.setThird(ResourceUtils.getString2(R.string.err_data_none));
                payload.setFirst(false);

                apiResult.cacheResult(true);
            } else {
                payload.setFirst(false);
                payload.setSecond(apiResult.getCode());
                payload.setThird(apiResult.getMessage());
            }
        } else {
            // The response was not auto-parsed, so the raw body becomes the message.
            payload.setFirst(false);
            payload.setThird(apiResult.rawJson);
        }

        return payload;

    }

    /**
     * Fetches the model list, stores it in ImSettings as a JSON string and posts event 170. A null
     * result fails with no message, a failed server result carries its message, and success
     * without data or an unparsed response carries rawJson.
     */
    public static Payload loadModels() {
        Payload payload = new Payload(false);
        ApiResult apiResult = ApiRequests.getOutSignSkuList();
        if (apiResult == null) {
            payload.setFirst(false);
            return payload;
        }
        if (apiResult.autoParse) {

            if (!apiResult.isSuccess()) {
                payload.setThird(apiResult.getMessage());
                payload.setFirst(false);

                return payload;
            }

            JSONObject data = apiResult.getResult();
            if (data != null) {

                JSONArray models = JsonUtils.getJsonArray(data, "models");
                // A missing or empty array stores an empty string, which clears any earlier list.
                if (models != null && models.size() > 0) {
                    ImSettings.setModels(models.toJSONString());
                } else {
                    ImSettings.setModels("");
                }
                // Posted only after the stored list has been updated, so receivers of the event
                // see the new value.
                Intent intent = new Intent();
                intent.putExtra("nofince", 176);
                EventBus.getDefault().postEvent(170, intent);

                payload.setFirst(true);
                return payload;
            } else {
                payload.setThird(apiResult.rawJson);
                payload.setFirst(false);
                return payload;
            }
        }

        payload.setThird(apiResult.rawJson);
        payload.setFirst(false);
        return payload;
    }

    /**
     * Fetches the share config and caches its JSON in ModelCache. Success is reported even when
     * data is null, in which case nothing is cached. Both failure paths call cacheResult(true),
     * and only the unparsed path returns rawJson.
     */
    public static Payload loadShareConfig() {
        Payload payload = new Payload(false);
        ApiResult apiResult = ApiRequests.getShareConfig();
        if (apiResult.autoParse) {
            if (apiResult.isSuccess()) {
                JSON data = apiResult.getResult();
                if (null != data) {
                    ModelCache.cacheJson(data.toJSONString());
                }

                payload.setFirst(true);
                return payload;
            } else {
                apiResult.cacheResult(true);
                payload.setFirst(false);
                return payload;
            }
        }
        apiResult.cacheResult(true);
        payload.setThird(apiResult.rawJson);
        payload.setFirst(false);
        return payload;
    }

    /**
     * Builds upgrade info either from the coreupgrate setting (when getFromCache is true, and data
     * is then ignored) or from the upgrate object in data. Download URL, version and length are
     * read only for a non-zero status: status 2 fills all five fields, while status 0 sets only
     * the state and the description.
     */
    public static ClientUpgrateInfo handleUpgrade(JSONObject data, boolean getFromCache) {
        ClientUpgrateInfo updateInfo = null;
        if (getFromCache) {
            String upgrade = AppConfig.getStringSetting("coreupgrate", null);
            updateInfo = JsonUtils.parseObject(upgrade, ClientUpgrateInfo.class);
        } else {
            updateInfo = new ClientUpgrateInfo();
            // Null data yields state -1 with the no-data message, and this is the one non-cache
            // path that is not persisted.
            if (data == null) {
                updateInfo.m_updateState = -1;
                updateInfo.m_desc = ResourceUtils.getString2(R.string.err_data_none);
            } else {
                JSONObject upgrateObj = JsonUtils.getJsonObject(data, "upgrate");
                if (upgrateObj == null) {
                    updateInfo.m_updateState = -1;
                    updateInfo.m_desc = ResourceUtils.getString2(R.string.err_data_none);
                } else {
                    updateInfo.m_updateState = JsonUtils.getInt(upgrateObj, "status", 0);
                    updateInfo.m_desc = JsonUtils.getStringOrDefault(upgrateObj, "msg",
                            "");
                    if (updateInfo.m_updateState != 0) {
                        updateInfo.m_downUrl = JsonUtils.getStringOrDefault(upgrateObj, "downurl",
                                "");
                        updateInfo.m_newVersion = JsonUtils.getStringOrDefault(upgrateObj,
                                "version", "");
                        updateInfo.m_packetSize = JsonUtils.getLong(upgrateObj, "length", 0L);
                    }
                }
                // Saved even when upgrate was missing, so a state of -1 replaces any previously
                // cached upgrade.
                AppConfig.setStringSetting("coreupgrate", JsonUtils.toJsonString(updateInfo));
            }
        }
        return updateInfo;
    }

    /**
     * Sends the device info and, when the result has data, stores a non-blank randTime and then
     * the device info itself. Success is reported even without a data object, in which case
     * nothing is saved.
     */
    public static Payload syncRandTime(String deviceInfo) {
        Payload payload = new Payload(false);
        ApiResult apiResult = ApiRequests.updateDeviceInfo(deviceInfo);
        // A null result fails without a message.
        if (apiResult == null) {
            payload.setFirst(false);
            return payload;
        }
        if (apiResult.autoParse) {
            if (apiResult.isSuccess()) {
                JSONObject data = apiResult.getResult();
                if (data != null) {
                    String randTime = JsonUtils.getString(data, "randTime");
                    if (!StringUtils.isBlank(randTime)) {
                        DeviceUtils.saveRandTime(randTime);
                    }

                    DeviceUtils.saveDeviceInfo(deviceInfo);
                }
                payload.setFirst(true);
                return payload;
            } else {
                payload.setThird(apiResult.getMessage());
                payload.setFirst(false);
                return payload;
            }
        }

        payload.setThird(apiResult.rawJson);
        payload.setFirst(false);
        return payload;
    }

    /**
     * Fetches upgrade info directly and parses it without persisting. Failures become state -1,
     * with the server message or the raw body as the description.
     */
    public static ClientUpgrateInfo getUpgradeInfo() {
        ApiResult apiResult = ApiRequests.getUpgrade();
        if (apiResult.autoParse) {
            if (apiResult.isSuccess()) {
                JSONObject data = apiResult.getResult();
                return parseUpgradeInfo(data);
            }
            ClientUpgrateInfo updateInfo = new ClientUpgrateInfo();
            updateInfo.m_updateState = -1;
            updateInfo.m_desc = apiResult.getMessage();
            return updateInfo;
        }
        ClientUpgrateInfo updateInfo = new ClientUpgrateInfo();
        updateInfo.m_updateState = -1;
        updateInfo.m_desc = apiResult.rawJson;
        return updateInfo;
    }

    /**
     * Same parsing as the non-cache path of handleUpgrade, but nothing is written to coreupgrate,
     * so getFromCache reads are unaffected.
     */
    public static ClientUpgrateInfo parseUpgradeInfo(JSONObject data) {
        ClientUpgrateInfo updateInfo = new ClientUpgrateInfo();
        if (data == null) {
            updateInfo.m_updateState = -1;
            updateInfo.m_desc = ResourceUtils.getString2(R.string.err_data_none);
        } else {
            JSONObject upgrateObj = JsonUtils.getJsonObject(data, "upgrate");
            if (upgrateObj == null) {
                updateInfo.m_updateState = -1;
                updateInfo.m_desc = ResourceUtils.getString2(R.string.err_data_none);
            } else {
                updateInfo.m_updateState = JsonUtils.getInt(upgrateObj, "status", 0);
                updateInfo.m_desc = JsonUtils.getStringOrDefault(upgrateObj, "msg", "");
                if (updateInfo.m_updateState != 0) {
                    updateInfo.m_downUrl = JsonUtils.getStringOrDefault(upgrateObj, "downurl",
                            "");
                    updateInfo.m_newVersion = JsonUtils.getStringOrDefault(upgrateObj,
                            "version", "");
                    updateInfo.m_packetSize = JsonUtils.getLong(upgrateObj, "length", 0L);
                }
            }
        }
        return updateInfo;
    }

    /**
     * Fetches the user main config and applies it like syncAppConfig, but mostly overwrites a
     * setting only when the response carries it. freshchat and openOtpVal default to -1 and are
     * then skipped, blank strings are ignored, and upgrate and config are processed only when
     * non-empty. It also reconnects the WebSocket after hosts change, and it neither clears
     * ImSettings nor records the sync time.
     */
    public static Payload syncSession() {

        long currentTime = System.currentTimeMillis();
        Payload payload = new Payload(false);

        ApiResult apiResult = ApiRequests.getUserMain(false);
        if (apiResult.autoParse) {
            if (apiResult.isSuccessAt(currentTime)) {
                JSONObject data = apiResult.getResult();
                if (data != null) {

                    // Same update gate as in syncAppConfig, including its check of
                    // getCoremainStatus.
                    int status = JsonUtils.getInt(data, "update", 0);
                    if (status == 1) {
                        apiResult.cacheResult(true);
                        if (AppConfig.getCoremainStatus() == 0) {
                            payload.setThird(ResourceUtils.getString2(R.string.err_data_none));
                            return payload;
                        }
                    }

                    JSONObject imAuthObj = JsonUtils.getJsonObject(data, "imAuthInfo");
                    if (null != imAuthObj) {
                        long imUid = JsonUtils.getLong(imAuthObj, "uid", 0);
                        String imToken = JsonUtils.getString(imAuthObj, "token");
                        ImSettings.setImAuth(imUid, imToken);
                    }
                    String shareAppUrl = JsonUtils.getString(data, "shareAppUrl");
                    if (!StringUtils.isBlank(shareAppUrl)) {
                        UserConfig.setShareLink(shareAppUrl);
                    }

                    int freshChat = JsonUtils.getInt(data, "freshchat", -1);
                    if (freshChat >= 0) {
                        ImSettings.setFreshchatEnabled(freshChat);
                    }
                    String freshchatId = JsonUtils.getString(data, "freshchatid");
                    String freshchatKey = JsonUtils.getString(data, "freshchatkey");
                    if (!StringUtils.isBlank(freshchatId) && !StringUtils.isBlank(freshchatKey)) {
                        ImSettings.setFreshchatKeys(freshchatId, freshchatKey);
                    }

                    String whatsapp = JsonUtils.getString(data, "whatappHelp");
                    if (!StringUtils.isBlank(whatsapp)) {
                        AppConfig.setHelpUrlWhatsapp(whatsapp);
                    }

                    // Only a non-empty upgrate object replaces the cached upgrade info; otherwise
                    // the earlier one is kept.
                    JSONObject upgrade = JsonUtils.getJsonObject(data, "upgrate");
                    if (upgrade != null && upgrade.size() > 0) {
                        handleUpgrade(data, false);
                    }

                    parseShieldInfo(data, false);

                    JSONObject config = JsonUtils.getJsonObject(data, "config");
                    int openOtpVal = JsonUtils.getInt(data, "openOtpVal", -1);
                    if (openOtpVal > -1) {
                        ImSettings.setOpenOtp(openOtpVal);
                    }
                    // with_pms falls back to ResultCodes.resultLogin when the config lacks it.
                    if (config != null && config.size() > 0) {
                        ConfigParser.applyConfig(config);

                        int withpms = JsonUtils.getInt(config, "with_pms", ResultCodes.resultLogin);
                        PmsManager.setWithPms(withpms);
                    }

                    JSONObject domain = JsonUtils.getJsonObject(data, "domain");
                    if (domain != null) {
                        ConfigParser.applyHosts(domain, false);

                        // dynamiclink share
                        List<String> shareHosts = ConfigParser.parseShareHosts(domain);
                        if (shareHosts != null && shareHosts.size() > 0) {
                            int index = 0;
                            if (shareHosts.size() > 1) {
                                double count = shareHosts.size();
                                index = (int) (Math.random() * count - 1.0);
                            }
                            String shareHost = shareHosts.get(index);
                            AppConfig.setDynamiclinkShare(shareHost);
                        } else {
                            AppConfig.setDynamiclinkShare("");
                        }

                        // dynamiclink appws
                        List<String> appwHosts = ConfigParser.parseWsHosts(domain);
                        if (appwHosts != null && appwHosts.size() > 0) {
                            String ws = "";
                            for (int i = 0; i < appwHosts.size(); i++) {
                                String wshost = appwHosts.get(i);
                                ws = ws + wshost + ",";
                            }
                            ws = ws.substring(0, ws.length() - 1);
                            AppConfig.setDynamiclinkAppWs(ws);
                        } else {
                            AppConfig.setDynamiclinkAppWs("");
                        }

                        // Reconnects only inside the domain branch, after the WebSocket host list
                        // has been rewritten.
                        JWebSocketClientService.reconnect();
                    }

                    payload.setFirst(true);
                    return payload;

                }

                // Unlike syncAppConfig, no message is set on this path.
                payload.setFirst(false);

                apiResult.cacheResult(true);
            } else {
                payload.setFirst(false);
                payload.setSecond(apiResult.getCode());
                payload.setThird(apiResult.getMessage());
            }
        } else {
            payload.setFirst(false);
            payload.setThird(apiResult.rawJson);
        }

        return payload;
    }

    /**
     * When imageCode is true this fetches an image code. Otherwise it requests a validate code. The
     * image path succeeds when contentType has a supported image type and then returns extra in
     * the third slot.
     */
    public static Payload requestVerifyCode(VerificationRequest request) {
        Payload payload = new Payload(false);

        // The image branch does not consult isSuccess; the content type alone decides the outcome.
        if (request.imageCode) {
            // get image identify code
            ApiResult apiResult = ApiRequests.getImageIdentifyCode(request);
            if (apiResult.autoParse) {
                if (ImageTypes.isSupported(apiResult.contentType)) {
                    payload.setFirst(true);
                    payload.setThird(apiResult.extra);

                    return payload;
                }

                // For an unsupported content type, extra is read as text into rawJson before the
                // code and message are taken, so both are read after rawJson holds that text.
                apiResult.rawJson = FileUtils.readText(apiResult.extra);
                payload.setFirst(false);
                payload.setSecond(apiResult.getCode());
                payload.setThird(apiResult.getMessage());

                return payload;
            }
            payload.setFirst(false);
            payload.setThird(apiResult.rawJson);
            return payload;
        }

        // get validate code
        ApiResult apiResult = ApiRequests.getValidateCode(request);
        if (apiResult.autoParse) {
            // A successful validate request returns the server message in the third slot.
            if (apiResult.isSuccess()) {
                payload.setFirst(true);
                payload.setThird(apiResult.getMessage());
                return payload;
            }
            payload.setFirst(false);
            payload.setSecond(apiResult.getCode());
            payload.setThird(apiResult.getMessage());
            return payload;
        }
        payload.setFirst(false);
        payload.setThird(apiResult.rawJson);
        return payload;
    }

    /**
     * An empty token returns the default failure payload without making a request.
     */
    public static Payload updatePushToken(int scene, String token) {
        Payload payload = new Payload(false);

        if (TextUtils.isEmpty(token)) {
            return payload;
        }

        // Only isSuccess decides the outcome, autoParse is not read, and any failure returns the
        // result's message.
        ApiResult apiResult = ApiRequests.updatePushInfo(scene, token);
        if (apiResult.isSuccess()) {
            if (apiResult.isSuccess()) {
                payload.setFirst(true);
                return payload;
            }
            payload.setFirst(false);
            payload.setThird(apiResult.getMessage());
            return payload;
        }
        payload.setFirst(false);
        payload.setThird(apiResult.getMessage());
        return payload;
    }

    /**
     * Reads shield flags from the coreshield setting when getFromCache is true, otherwise from
     * data. Flags are built only when testTryHs is present (not -1): the main shield is on for 1,
     * and the version shield is on when testTryHcs is 1. New flags are persisted and
     * AppContext.reloadShield is called. Null data or a missing testTryHs returns null and leaves
     * the cache untouched.
     */
    public static ClientShieldInfo parseShieldInfo(JSONObject data, boolean getFromCache) {
        ClientShieldInfo parseShieldInfo = null;
        // Any exception is caught, and the method returns what it had at that point, which is null
        // if the throw came before the flags object was created.
        try {
            if (getFromCache) {
                String cache = AppConfig.getStringSetting("coreshield", null);
                parseShieldInfo = JsonUtils.parseObject(cache, ClientShieldInfo.class);

                return parseShieldInfo;
            }

            if (data == null) {
                return parseShieldInfo;
            }
            int value = JsonUtils.getInt(data, "testTryHs", -1);
            if (value > -1) {
                parseShieldInfo = new ClientShieldInfo();
                parseShieldInfo.m_mainShield = (value == 1);

                // A missing testTryHcs reads as -1, so the version shield is off; testTryHs 1 with
                // testTryHcs 0 gives main on and version off.
                value = JsonUtils.getInt(data, "testTryHcs", -1);
                parseShieldInfo.m_versionShield = (value == 1);

                AppConfig.setStringSetting("coreshield", JsonUtils.toJsonString(parseShieldInfo));

                AppContext.reloadShield();
            }
        } catch (Exception e1) {
        }
        return parseShieldInfo;
    }

}
