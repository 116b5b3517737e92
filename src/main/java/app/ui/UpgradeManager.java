/*
 * Runs an app upgrade from upgrade info through to a downloaded APK. checkUpgrade fetches the info
 * if none is given and acts only on update states 1 and 2. It then gets the required permissions
 * and shows the upgrade dialog, whose download button calls startDownload. startDownload shows a
 * progress dialog and starts a FileDownloader that reports back through a Handler. State 2 is
 * treated as mandatory throughout: refusing permissions or pressing exit quits the app, and the
 * dialog stays open or reappears after the download.
 */
package app.ui;

import com.app.client.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.brasaNex.core.model.overt.ClientUpgrateInfo;
import com.brasaNex.platform.enums.DialogPick;
import com.brasaNex.platform.enums.DialogType;
import com.brasaNex.platform.tools.MediaManager;
import com.brasaNex.platform.ui.SuperActivity;

import java.io.File;

import app.event.ObjectCallback;
import app.event.QuadCallback;
import app.net.http.FileDownloader;
import app.net.http.NetworkUtils;
import app.base.common.tools.ActivityUtils;
import app.ui.util.ResourceUtils;
import app.util.DeviceIdHelper;
import app.account.login.AppStartupService;
import app.device.PermissionRequester;
import app.dialog.MessageDialog;
import app.ui.platform.DialogUtils;
import app.startup.AppStarter;
import app.dialogs.UpgradeDialog;
import app.main.client.widget.loading.progress.ProgressDialog;

//升级管理的类,进行 apk 升级的过程处理的管理
public class UpgradeManager {
    /**
     * Assigned by startDownload and read by its Handler when each message arrives, so it always
     * refers to the dialog of the most recent download.
     */
    public ProgressDialog progressDialog;
    public MessageDialog finishedDialog;

    /**
     * Both dialogs stay null until startDownload runs.
     */
    public UpgradeManager(){
        progressDialog=null;
        finishedDialog=null;
    }

    public void checkUpgrade(final SuperActivity activity, ClientUpgrateInfo upgradeInfo){
        if(upgradeInfo==null){
            //如果没有提供升级信息,先获取一次升级信息
            upgradeInfo= AppStartupService.handleUpgrade(null,true);
        }

        if(upgradeInfo==null)
            return;

        // Any other state, including 0, ends here with no dialog and no permission request.
        if(upgradeInfo.m_updateState!=1 && upgradeInfo.m_updateState!=2)
            return;

        // upgradeInfo is reassigned above, so it can't be captured by the anonymous listener; this
        // final copy is captured instead.
        final ClientUpgrateInfo pendingInfo= upgradeInfo;
        PermissionRequester requester= PermissionRequester.create(activity);
        requester.addRequiredPermissions();
        // With permissions already granted, the dialog is shown at once. requestNow still runs
        // below on both paths.
        if(requester.hasAllPermissions()) {
            showUpgradeDialog(activity, upgradeInfo);
        }else {
            requester.setListener(new QuadCallback() {
                @Override
                public void invoke(int requestCode, Object arg0, Object arg1, Object arg2) {
                    // Code 1 means the permissions were granted. On any other code, a state 1
                    // upgrade is dropped silently, while state 2 quits the app.
                    if (requestCode == 1){
                        //成功,显示升级界面
                        showUpgradeDialog(activity, pendingInfo);
                    }
                    else{
                        if(pendingInfo.m_updateState==2){
                            //强制更新时没有权限就退出
                            AppStarter.application.exitApp();
                        }
                    }
                }
            });
        }
        requester.requestNow();
    }

    /**
     * The dialog can't be dismissed by back or outside touch; it closes only through cancel()
     * calls in this listener. Button types are 1 for download, 2 for exit and 3 for opening the
     * URL. Callbacks whose userData isn't a ClientUpgrateInfo are ignored.
     */
    public final void showUpgradeDialog(final Activity activity, ClientUpgrateInfo upgradeInfo){
        //显示一个对话框给界面
        final UpgradeDialog dialog=new UpgradeDialog(activity);
        dialog.setUpgradeInfo(upgradeInfo);
        dialog.setCancelable(false);
        dialog.setListener(new ObjectCallback(){
            @Override
            public void invoke(int btnType, Object userData) {
                if(userData!=null && userData instanceof ClientUpgrateInfo){
                    ClientUpgrateInfo upgradeInfo=(ClientUpgrateInfo)userData;
                    switch(btnType) {
                        case 1: {
                            //下载按钮,进行实际的下载操作
                            if (NetworkUtils.isNetworkAvailable()) {
                                startDownload(activity, upgradeInfo);
                                // Closing is safe for mandatory upgrades because the
                                // download-finished handler shows the dialog again.
                                dialog.cancel();
                            } else {
                                if (upgradeInfo.m_updateState == 2) {
                                    //强制升级时不关闭界面,只给出提示
                                    DialogUtils.showToast(activity, "Network is not connect, please check your network");
                                } else {
                                    dialog.cancel();
                                }
                            }
                        }
                        break;
                        case 2:{
                            //退出按钮
                            if (upgradeInfo.m_updateState == 2){
                                //如果这儿是强制升级才退出,其他的情况不退出
                                AppStarter.application.exitApp();
                            }
                        }
                        break;
                        case 3:{
                            //打开下载地址
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(upgradeInfo.m_downUrl));
                            activity.startActivity(intent);

                            //非强制升级时关闭界面
                            if(upgradeInfo.m_updateState != 2){
                                dialog.cancel();
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Needs mounted external storage, because getApkPath writes to the external storage root;
     * otherwise only a message is shown. Message codes are 10001 for progress with an Integer,
     * 10002 for finished with an optional Integer string resource, and 10003 for failure.
     */
    public final void startDownload(final Activity activity, final ClientUpgrateInfo upgradeInfo){
        if(MediaManager.isSdCardMounted()) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(R.string.up_progress_title);
            progressDialog.show();
            this.finishedDialog=new MessageDialog(activity);
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // on a thread that has one, such as the UI thread.
            Handler handler=new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 10001: {
                            //下载进度
                            Integer progress = (Integer) msg.obj;
                            // The Integer progress value is formatted into the title text; the
                            // dialog stays open until a finish or error message arrives.
                            progressDialog.setTitle(ResourceUtils.getFormattedString(R.string.upgrade_progress, progress.intValue()));
                        }
                        break;
                        case 10003: {
                            //下载出错
                            progressDialog.cancel();
                            ActivityUtils.showErrorToast(activity, ResourceUtils.getString2(R.string.err_download_failed));
                        }
                        break;
                        case 10002: {
                            //下载完成
                            progressDialog.cancel();
                            //强制升级时重新显示升级界面
                            if(upgradeInfo.m_updateState == 2){
                                showUpgradeDialog(activity, upgradeInfo);
                            }

                            int messageResId= R.string.dc_upgrade_finished;
                            // A non-null Integer in obj replaces the default finished text as a
                            // string resource id.
                            if(msg.obj!=null && msg.obj instanceof Integer){
                                messageResId=((Integer)msg.obj).intValue();
                            }
                            finishedDialog.setTitle(R.string.upgrade_dialog_title);
                            finishedDialog.setMessage(messageResId);
                            // The callback is empty, so OK just closes the message.
                            finishedDialog.configure(DialogType.ok, new MessageDialog.DialogCallback() {
                                @Override
                                public void onPick(DialogPick pick, MessageDialog dialog, Object localObj, Object remoteObj) {
                                }
                            });
                            finishedDialog.show();

                        }
                        break;
                        default:
                            break;
                    }
                }
            };

            // Progress and result arrive through the handler above. The file goes to getApkPath,
            // and m_packetSize is passed along with a true flag.
            FileDownloader downloader = new FileDownloader(upgradeInfo.m_downUrl, handler);
            downloader.configure(getApkPath(activity, upgradeInfo), true, upgradeInfo.m_packetSize);
            downloader.start();
        }
        else{
            //SD卡没有挂载时给出提示
            DialogUtils.showMessageRes(activity, R.string.bs_no_sdcard_for_upgrade);

        }
    }

    /**
     * Builds the external storage root plus the URL's cache key plus ".apk", so the same download
     * URL always maps to the same file name.
     */
    public static String getApkPath(Context context, ClientUpgrateInfo info){
        return Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+ DeviceIdHelper.toCacheKey(info.m_downUrl) +".apk";
    }

}
