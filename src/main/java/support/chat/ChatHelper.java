/*
 * Static wrapper over the Freshchat SDK for support chat. init must run first with a non-empty app
 * id and key; it configures the SDK and sets enabled, and every other method returns without doing
 * anything while enabled is false. After that, setUserInfo identifies the current user,
 * registerPushToken passes on the push token and opens the conversation list, handlePush forwards
 * chat notifications, and sendMessage posts a message tagged with an order id.
 */
package support.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatImageLoader;
import com.freshchat.consumer.sdk.FreshchatImageLoaderRequest;
import com.freshchat.consumer.sdk.FreshchatMessage;
import com.freshchat.consumer.sdk.FreshchatUser;

public  class ChatHelper {

public  static  void  setUserInfo(Context context,long uin,int kind,int channelId){
    if(!ChatHelper.isEnabled()){
        return ;
    }
    // Any exception from the SDK is caught and dropped, so callers get no signal that the update
    // failed.
    try{
        // A positive uin identifies the user: first name and external id both use the prefixed
        // number, so uin 42 yields WT_42 for each, along with user model, channel and platform
        // properties. Zero or a negative uin only updates channel and platform.
        if(uin > 0){
            FreshchatUser user = Freshchat.getInstance(context).getUser();
            user.setFirstName("WT_" + uin);
            Freshchat.getInstance(context).setUserProperty("UserModel", String.valueOf(kind));
            Freshchat.getInstance(context).setUserProperty("Channel", String.valueOf(channelId));
            Freshchat.getInstance(context).setUserProperty("AppPlatform","WT");
            Freshchat.getInstance(context).setUser(user);

            Freshchat.getInstance(context).identifyUser("WT_" +uin, null);
        }else{
            Freshchat.getInstance(context).setUserProperty("Channel", String.valueOf(channelId));
            Freshchat.getInstance(context).setUserProperty("AppPlatform","WT");

        }
    }catch(Exception ex){

    }
}
    public static  void handlePush(Context context,Object b){
        if(!ChatHelper.isEnabled()){
            return ;
        }
        // Only payloads the SDK recognises as its own notifications are handled; other pushes are
        // ignored here.
        if(Freshchat.isFreshchatNotification(b)) {
            Freshchat.handleFcmMessage(context, b);
        }
    }

    /**
     * Set only by init after a successful setup; every other method is a no-op until then.
     */
    public  static  boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void sendMessage(String message,String orderId,Context context){
        if(!ChatHelper.isEnabled()){
            return ;
        }
        Freshchat.sendMessage(context,new FreshchatMessage().setMessage(message).setTag(orderId));
    }

    public static void init(Context context,String app_id,String key){
        if(app_id==null || app_id.isEmpty() || key==null || key.isEmpty()) {
            return;
        }
        // All three loader methods return nothing, so the SDK receives no bitmaps from this
        // loader.
        Freshchat.setImageLoader(new FreshchatImageLoader() {
            @Override
            public void fetch(final FreshchatImageLoaderRequest freshchatImageLoaderRequest) {

            }

            @Override
            public Bitmap get(final FreshchatImageLoaderRequest freshchatImageLoaderRequest) {
                return  null;
            }

            @Override
            public void load(final FreshchatImageLoaderRequest freshchatImageLoaderRequest, final ImageView imageView) {
            }
        });

        FreshchatConfig freshchatConfig = new FreshchatConfig(app_id, key);
        freshchatConfig.setDomain("msdk.in.freshchat.com");
        // Users can attach images from the gallery but cannot take photos from within the chat.
        freshchatConfig.setCameraCaptureEnabled(false);
        freshchatConfig.setGallerySelectionEnabled(true);
        freshchatConfig.setResponseExpectationEnabled(true);

        Freshchat.getInstance(context).init(freshchatConfig);
        // Set last, so if any SDK call above throws, enabled stays false and the other methods
        // remain no-ops.
        enabled = true;
    }
    public static void registerPushToken(Context context,String token){
        if(!ChatHelper.isEnabled()){
            return ;
        }
        Freshchat.getInstance(context).setPushRegistrationToken(token);
        // Besides storing the token, this opens the conversation screen every time it is called.
        Freshchat.showConversations(context);
    }

}
