/*
 * Shows a bottom share sheet at full screen width with copy, system chooser and direct WhatsApp
 * options for text set through setShareText. Copy uses the stored text as it is, and the chooser
 * puts prefix in front of it. The WhatsApp path runs on a new thread. It expands the text through
 * buildShareText using the cached ProfileBundle and UserSession values, and attaches up to two
 * images: a JPEG written to shareIco.jpg and exposed through the app's FileProvider, and a file
 * resolved through MediaManager. Every button ends in cancel, which calls cancelDialog(false) and
 * so skips onDismiss.
 */
package app.dialogs;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.app.client.R;
import com.brasaNex.platform.tools.MediaManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.bootstrap.store.ModelCache;
import app.core.base.AppContext;
import app.dialog.BaseDialog;
import app.holder.AppSingleton;
import app.image.BitmapUtils;
import app.imageloader.GlideImageLoader;
import app.media.item.MediaAttrs;
import app.session.UserSession;
import app.ui.platform.DialogUtils;
import app.ui.screen.ScreenUtil;
import app.ui.util.PackageUtils;
import app.user.profile.ProfileBundle;
import app.util.StringUtils;

public class ShareDialog extends BaseDialog {
   public TextView shareTextView;
   public LinearLayout root = null;
   public String shareText;
   /**
    * Starts empty and nothing here changes it, so the chooser text equals shareText unless a
    * caller assigns prefix.
    */
   public String prefix = "";
   public ImageView closeButton;
   public LinearLayout contentLayout;
   public LinearLayout whatsappButton;
   public LinearLayout shareButton;
   public LinearLayout copyButton;
   /**
    * Kept for the clipboard service and for starting the chooser.
    */
   public Activity activity;

   public ShareDialog(Activity context) {
      super(context);
      this.activity = context;
      // The lookups below need root, so the constructor must get a non-null activity.
      if (this.root == null && context != null) {
         this.root = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
      }

      this.contentLayout = this.root.findViewById(R.id.ll_dialog_content);
      // The content row is forced to the full screen width with wrapped height.
      this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
      this.closeButton = this.root.findViewById(R.id.iv_share_close);
      this.shareTextView = this.root.findViewById(R.id.tv_share_text);
      this.whatsappButton = this.root.findViewById(R.id.ll_share_whatsapp);
      this.shareButton = this.root.findViewById(R.id.ll_share_system);
      this.copyButton = this.root.findViewById(R.id.ll_share_copy);
      this.initViews();
      this.setupClickListeners();
   }

   /**
    * These static bridges let the click listener and its worker thread reach the dialog's state
    * and helpers.
    */
   public static String shareTextOf(ShareDialog dialog) {
      return dialog.shareText;
   }

   public static Uri shareImageUriOf(ShareDialog dialog) {
      return dialog.createShareImageUri();
   }

   public static Uri mediaUriOf(ShareDialog dialog, String path) {
      return dialog.getMediaUri(path);
   }

   public static Activity activityOf(ShareDialog dialog) {
      return dialog.activity;
   }

   public static String prefixOf(ShareDialog dialog) {
      return dialog.prefix;
   }

   /**
    * Any exception from MediaManager is printed and becomes null, which the WhatsApp path treats
    * as no second image.
    */
   public final Uri getMediaUri(String path) {
      try {
         return MediaManager.getSharedFileUri(path);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public void cancel() {
      // Passes false, so a plain cancel does not call onDismiss.
      this.cancelDialog(false);
   }

   /**
    * The first image path is the contact's city field of the cached ProfileBundle; it is null when
    * the bundle or its contact is missing.
    */
   public final String getImagePath() {
      ProfileBundle pb = ModelCache.getProfileBundle();
      return pb != null && pb.contact != null ? pb.contact.city : null;
   }

   public final Uri createShareImageUri() {
      String iconPath = this.getImagePath();
      Bitmap shareBitmap;
      // With no path the bundled default icon is decoded. Otherwise the Glide cache file is used
      // when it exists, and the path is downloaded when it does not. The only caller shown runs
      // this on the WhatsApp worker thread.
      if (StringUtils.isEmpty(iconPath)) {
         shareBitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.mipmap.ic_share_default);
      } else {
         File cacheFile = GlideImageLoader.getCachedFile(AppContext.getActivityHolder().activity, iconPath);
         if (cacheFile != null && cacheFile.exists()) {
            shareBitmap = BitmapFactory.decodeFile(cacheFile.getPath());
         } else {
            shareBitmap = BitmapUtils.downloadBitmap(iconPath);
         }
      }

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // Cached or downloaded images are compressed at quality 70, the default resource at 100.
      if (!StringUtils.isEmpty(iconPath)) {
         shareBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
      } else {
         shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
      }

      // The app's external cache lies under the external root of the app's FileProvider.
      File file = new File(AppContext.getContext().getExternalCacheDir(), "shareIco.jpg");

      try {
         // Any earlier file is removed, so each share writes a fresh image under the same name.
         if (file.exists()) {
            file.delete();
         }

         file.createNewFile();
         FileOutputStream fos = new FileOutputStream(file);
         fos.write(baos.toByteArray());
         // The receiver reads the image through the provider; on a failure no image is shared.
         return FileProvider.getUriForFile(AppContext.getContext(), AppContext.getContext().getPackageName() + ".fileprovider", file);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * The second image path is the contact's zip field; it is null when the bundle or its contact
    * is missing.
    */
   public String getSecondaryImagePath() {
      ProfileBundle pb = ModelCache.getProfileBundle();
      return pb != null && pb.contact != null ? pb.contact.zip : null;
   }

   // Fills the placeholders of the configured share template; without one, only the referral code is appended.
   public String buildShareText(String tag) {
      ProfileBundle pb = ModelCache.getProfileBundle();
      StringBuilder ss;
      if (pb != null && pb.contact != null) {
         // The current user's MediaAttrs supplies the nickname; when it is null the {setNickName}
         // placeholder stays in the text.
         MediaAttrs obj = AppSingleton.getInstance().get(UserSession.userId, false);
         String share = pb.contact.email;
         String result;
         // The contact's email field serves as the template when it is non-empty, otherwise
         // address.template does. For 'Join {setUrl} code {invCode}' with tag 'x' and invite code
         // 'AB', the result is 'Join x code AB'.
         if (!StringUtils.isEmpty(share)) {
            result = share.replaceAll("\\{setUrl\\}", tag);
            if (obj != null) {
               result = result.replaceAll("\\{setNickName\\}", obj.name);
            }

            // An empty invite code leaves the {invCode} placeholder in place.
            if (!StringUtils.isEmpty(UserSession.inviteCode)) {
               result = result.replaceAll("\\{invCode\\}", UserSession.inviteCode);
            }

            return result;
         } else {
            result = pb.address.template.replaceAll("\\{setUrl\\}", tag);
            if (obj != null) {
               result = result.replaceAll("\\{setNickName\\}", obj.name);
            }

            if (!StringUtils.isEmpty(UserSession.inviteCode)) {
               result = result.replaceAll("\\{invCode\\}", UserSession.inviteCode);
            }

            return result;
         }
      } else if (!StringUtils.isEmpty(UserSession.inviteCode)) {
         // For tag 'T' and code 'AB' the result is 'T', a newline, then 'Use Refer Code: AB'.
         ss = (new StringBuilder()).append(tag).append("\n").append("Use Refer Code").append(": ");
         ss.append(UserSession.inviteCode);
         return ss.toString();
      } else {
         return tag;
      }
   }

   public final void setupClickListeners() {
      View.OnClickListener clickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            switch(view.getId()) {
            case R.id.iv_share_close:
               ShareDialog.this.cancel();
               break;
            case R.id.ll_share_copy:
               // Copy puts shareText on the clipboard without prefix and then closes.
               ClipboardManager cm = (ClipboardManager)ShareDialog.activityOf(ShareDialog.this).getSystemService("clipboard");
               cm.setText(ShareDialog.shareTextOf(ShareDialog.this));
               DialogUtils.showMessageRes(AppContext.getContext(), R.string.share_copied);
               ShareDialog.this.cancel();
               break;
            case R.id.ll_share_system:
               Intent intent = new Intent();
               intent.setAction("android.intent.action.SEND");
               intent.setType("text/plain");
               // Subject, text and chooser title all get the same prefix plus shareText.
               intent.putExtra("android.intent.extra.SUBJECT", ShareDialog.prefixOf(ShareDialog.this) + ShareDialog.shareTextOf(ShareDialog.this));
               intent.putExtra("android.intent.extra.TEXT", ShareDialog.prefixOf(ShareDialog.this) + ShareDialog.shareTextOf(ShareDialog.this));
               Intent it = Intent.createChooser(intent, ShareDialog.prefixOf(ShareDialog.this) + ShareDialog.shareTextOf(ShareDialog.this));
               // The chooser is started with the NEW_TASK flag from the stored activity.
               it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               ShareDialog.activityOf(ShareDialog.this).startActivity(it);
               ShareDialog.this.cancel();
               break;
            case R.id.ll_share_whatsapp:
               // Installation is checked here to choose between the worker thread and a toast, and
               // checked again on the thread.
               if (PackageUtils.isAppInstalled(AppContext.getContext(), "com.whatsapp")) {
                  (new Thread(new Runnable() {
                     @Override
                     public void run() {
                        // Building the text and the images, including a possible download, happens
                        // off the click thread; any exception is printed and the share is dropped.
                        try {
                           if (PackageUtils.isAppInstalled(AppContext.getContext(), "com.whatsapp")) {
                              String fullShareText = ShareDialog.this.buildShareText(ShareDialog.shareTextOf(ShareDialog.this));
                              Intent intent = new Intent();
                              intent.setPackage("com.whatsapp");
                              intent.setAction("android.intent.action.SEND");
                              // The wildcard type lets one intent carry text and images together.
                              intent.setType("*/*");
                              intent.putExtra("android.intent.extra.TEXT", fullShareText);
                              ArrayList imageUris = new ArrayList();
                              Uri image1 = ShareDialog.shareImageUriOf(ShareDialog.this);
                              if (image1 != null) {
                                 imageUris.add(image1);
                              }

                              String backImagePath = ShareDialog.this.getSecondaryImagePath();
                              if (!StringUtils.isEmpty(backImagePath)) {
                                 Uri image2 = ShareDialog.mediaUriOf(ShareDialog.this, backImagePath);
                                 if (image2 != null) {
                                    imageUris.add(image2);
                                 }
                              }

                              // With at least one image the action becomes SEND_MULTIPLE with the
                              // list as the stream extra; with none it stays a plain text SEND.
                              if (imageUris.size() > 0) {
                                 intent.setAction("android.intent.action.SEND_MULTIPLE");
                                 intent.putParcelableArrayListExtra("android.intent.extra.STREAM", imageUris);
                              }

                              intent.putExtra("skip_preview", true);
                              // Started for a result from the activity held by AppContext, not
                              // from the stored activity field.
                              AppContext.getActivityHolder().activity.startActivityForResult(intent, 2377);
                           }
                        } catch (Exception e) {
                           e.printStackTrace();
                        }

                     }
                  })).start();
               } else {
                  DialogUtils.showToast(AppContext.getContext(), "No find WhatsApp app!");
               }

               // The dialog closes right after the click, before the worker thread has finished.
               ShareDialog.this.cancel();
            }

         }
      };
      this.closeButton.setOnClickListener(clickListener);
      this.whatsappButton.setOnClickListener(clickListener);
      this.shareButton.setOnClickListener(clickListener);
      this.copyButton.setOnClickListener(clickListener);
   }

   /**
    * Only a true callback runs onDismiss, which is empty here, before the base cancel.
    */
   public void cancelDialog(boolean callback) {
      if (callback) {
         this.onDismiss();
      }

      super.cancel();
   }

   public final void initViews() {
   }

   public void applyWindowLayout() {
      WindowManager.LayoutParams lp = this.window.getAttributes();
      lp.alpha = 1.0F;
      lp.x = 0;
      // Bottom-left, so the sheet sits at the bottom edge.
      lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
      this.applyWindowParams(lp);
   }

   public void setShareText(String text) {
      this.shareText = text;
      // Every share path reads shareText when its button is tapped, so set it before the sheet is
      // used.
      this.shareTextView.setText(this.shareText);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      super.setContentView(this.root);
   }

   @Override
   public void show() {
      // The window layout and the animation are applied before the base show, so the first
      // appearance uses them.
      this.applyWindowLayout();
      this.window.setWindowAnimations(R.style.ShareSheetAnimation);
      super.show();
   }

   public void onDismiss() {
   }
}
