/*
 * Reads the install referrer string through InstallReferrerClient and stores it for reporting.
 * connect opens the client, and an OK setup result calls readReferrer, which reads, reports and
 * disconnects. reportReferrer parses key=value pairs into JSON, Base64-encodes it without line
 * wraps and saves it through AppConfig, or saves "-10" when no pairs were found.
 */
package app.ui.referrer;

import android.content.Context;
import android.util.Base64;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import org.json.JSONObject;

import app.sdk.base.util.Base64Encoder;
import app.util.StringUtils;
import app.config.AppConfig;

public class ReferrerManager {
    /**
     * Created lazily by getInstance and shared.
     */
    public static ReferrerManager instance;
    public InstallReferrerClient referrerClient;

    public ReferrerManager(){
        referrerClient=null;
    }

    public static ReferrerManager getInstance(){
        if(instance==null){
            instance=new ReferrerManager();
        }
        return instance;
    }

    public void connect(Context context){
        // Any earlier client is ended first, so only one connection is open.
        if(referrerClient!=null){
            this.disconnect();
        }

        referrerClient= InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Non-OK setup codes are ignored, and the client stays open until disconnect is
                // called.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        readReferrer();
                        break;
                }
            }
            @Override
            public void onInstallReferrerServiceDisconnected() {
                disconnect();
            }
        });
    }

    public void disconnect(){
        if(referrerClient!=null){
            referrerClient.endConnection();
            referrerClient=null;
        }
    }

    public final void readReferrer(){
        // Read errors are swallowed, and the client is disconnected whether or not the read
        // succeeds.
        try {
			String referrer=referrerClient.getInstallReferrer().getInstallReferrer();
            if(!StringUtils.isEmpty(referrer)){
                reportReferrer(referrer);
            }
        } catch (Exception e) {

        }
        this.disconnect();
    }
    public final JSONObject parseReferrer(String referrer){
        JSONObject ret=new JSONObject();
        try {
            // Example: "utm_source=a&utm_medium=b" gives {"utm_source":"a","utm_medium":"b"}.
            // Parts with no '=' or more than one are skipped, values are not URL-decoded, and a
            // repeated key keeps its last value.
            String[] arrValue=referrer.split("&");
            if(arrValue!=null && arrValue.length>0){
                for (String one : arrValue) {
                    String[] kv=one.split("=");
                    if(kv!=null && kv.length==2){
                        ret.put(kv[0],kv[1]);
                    }
                }
            }
            return ret;
        }
        catch (Exception e){
            // null is returned only when an exception occurs.
            ret=null;
        }
        return ret;
    }

    //解析来源信息并上报
    public final void reportReferrer(String referrer){
        // A null or empty result stores "-10"; otherwise the encoded JSON is stored when it isn't
        // empty.
        JSONObject obj=parseReferrer(referrer);
        if(obj!=null && obj.length()>0){
            String codeVal = Base64Encoder.encode(obj.toString(), Base64.NO_WRAP);
            if(!StringUtils.isEmpty(codeVal)){
                AppConfig.setInstallReferrerApp(codeVal);
            }
        }
        else{
            AppConfig.setInstallReferrerApp("-10");//没有可用的来源信息
        }
    }
}
