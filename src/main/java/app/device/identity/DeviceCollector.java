package app.device.identity;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import app.account.login.AppStartupService;
import app.ui.screen.ScreenUtil;

public class DeviceCollector {

    /**
     * Sends this device's description to the server on a background thread; the server's randTime
     * and the description are then stored by AppStartupService.syncRandTime.
     */
    public static void reportAsync() {
        // The caller does not wait; the report and the randTime sync happen later on this thread.
        new Thread() {
            @Override
            public void run() {
                JSONObject info = new JSONObject();
                info.put("brand", Build.BRAND);
                info.put("model", Build.MODEL);
                info.put("os", Build.VERSION.RELEASE);
                info.put("sdk", Build.VERSION.SDK_INT);
                info.put("screen", ScreenUtil.getScreenSizeText(true));
                // The JSON text sent is the same text that syncRandTime stores.
                AppStartupService.syncRandTime(info.toJSONString());
            }
        }.start();
    }
}
