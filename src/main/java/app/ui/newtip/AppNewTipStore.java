/*
 * Stores red-dot new-tip flags in the private preferences file "app_new_tip", keyed by the tip
 * type's enum name. An optional server value is kept under the name plus "_value". setNewTip is
 * the form that has no server value.
 */
package app.ui.newtip;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasaNex.core.tools.appNewTip.AppNewTipType;
import com.brasaNex.platform.tools.AppLogs;

import app.core.base.AppContext;

public class AppNewTipStore {
    /**
     * Opened lazily on the first save and reused after that.
     */
    public static SharedPreferences shareData;

    public static boolean setNewTip(AppNewTipType newTipType, boolean newTip){
        return saveNewTip(newTipType, newTip, null);
    }

    //保存红点
    public static boolean saveNewTip(AppNewTipType newTipType, boolean newTip, String serverData){
        // Returns commit's result, or false when an exception is logged.
        boolean ret=false;
        try {
            if(shareData==null){
                shareData= AppContext.getContext().getSharedPreferences("app_new_tip", Context.MODE_PRIVATE);
            }

            SharedPreferences.Editor editor = shareData.edit();

            editor.putBoolean(newTipType.name(), newTip);
            if(serverData!=null) {
                editor.putString(newTipType.name()+"_value", serverData);

                //Set_About_Update 时同时设置 我/评论、我/关于 的红点
                if(newTipType.equals(AppNewTipType.Set_About_Update)){
                    editor.putBoolean(AppNewTipType.Set_Me_Comment.name(), newTip);
                    editor.putBoolean(AppNewTipType.Set_Me_About.name(), newTip);
                }
            }

            // commit writes synchronously and reports whether the write succeeded.
            ret=editor.commit();
        } catch (Exception e) {
            AppLogs.logException(e);
        }
        return ret;
    }

}
