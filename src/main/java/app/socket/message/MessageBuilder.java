/*
 * Builds the JSON text frames the socket sends: ping, auth, a typed message for a symbol, and
 * logout. Each has a "type" set to the WSSendTypeEnum name and a "result" object whose "uid" is
 * the logged-in userId as a string, or the cached id from UserSession when userId is 0 or less.
 */
package app.socket.message;

import com.alibaba.fastjson.JSONObject;
import com.brasaNex.core.websocket.dataUtil.WSSendTypeEnum;

import app.api.ApiRequests;
import app.session.UserSession;

public class MessageBuilder {

    public static String buildPing(){
        JSONObject j=new JSONObject();
        j.put("type", WSSendTypeEnum.ping.name());
        JSONObject result=new JSONObject();
        if(UserSession.userId >0){
            result.put("uid", String.valueOf(UserSession.userId));
        }else{
            result.put("uid", String.valueOf(UserSession.getCachedId()));
        }

        j.put("result", result);
        return j.toJSONString();
    }
    public static String buildAuth(){
        JSONObject j=new JSONObject();
        j.put("type", WSSendTypeEnum.auth.name());

        JSONObject result=new JSONObject();
        // A logged-in user sends the session token; a guest sends the device name.
        if(UserSession.userId >0){
            result.put("uid", String.valueOf(UserSession.userId));
            result.put("token", UserSession.token);
        }else{
            result.put("uid", String.valueOf(UserSession.getCachedId()));
            result.put("token", UserSession.getDeviceName());
        }
        // wapSid is added for both logged-in users and guests.
        result.put("wapSid", ApiRequests.buildWapSid(false, false));
        j.put("result",result);
        return j.toJSONString();
    }

    /**
     * For example, with userId 42, buildMessage(type, "X", 5) yields an object with type set to
     * the enum name, pv 2, and result holding uid "42", pc "X" and usm 5; pv is always 2 here.
     */
    public static String buildMessage(WSSendTypeEnum type, String symbol, int period){
        JSONObject j=new JSONObject();
        j.put("type", type.name());
        j.put("pv", 2);
        JSONObject result=new JSONObject();
        if(UserSession.userId >0){
            result.put("uid", String.valueOf(UserSession.userId));
        }else{
            result.put("uid", String.valueOf(UserSession.getCachedId()));
        }
        result.put("pc", symbol);
        // usm is left out for a negative period, so callers pass -1 to omit it; 0 is still sent.
        if(period>=0)
            result.put("usm", period);
        j.put("result", result);
        return j.toJSONString();
    }
    /**
     * Carries only the type and uid, with no token.
     */
    public static String buildLoginOut(){
        JSONObject j=new JSONObject();
        j.put("type", WSSendTypeEnum.loginout.name());

        JSONObject result=new JSONObject();
        if(UserSession.userId >0){
            result.put("uid", String.valueOf(UserSession.userId));
        }else{
            result.put("uid", String.valueOf(UserSession.getCachedId()));
        }
        j.put("result", result);
        return j.toJSONString();
    }
}
