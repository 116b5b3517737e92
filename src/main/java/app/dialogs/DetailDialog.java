/*
 * Shows a message dialog with a close icon and an optional action button, all inflated once in the
 * constructor from one layout. A caller passes a ButtonConfig to bindItem, which fills the text
 * and reveals the button only when the config has both a tag and a name. onCreate sizes the
 * content to four fifths of the screen width. Tapping the action button opens the config's btnTag,
 * after UrlUtil.withScheme, through DeepLinkUtil.handleUrl. Both buttons end in cancel, which
 * calls wakeWorker on the shared DialogQueue before the base cancel.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.client.R;

import app.dialog.BaseDialog;
import app.dialog.queue.DialogQueue;
import app.deeplink.span.DeepLinkUtil;
import app.deeplink.span.UrlUtil;
import app.model.ButtonConfig;
import app.ui.screen.ScreenUtil;
import app.util.StringUtils;

public class DetailDialog extends BaseDialog {
   public RelativeLayout root = null;
   public ImageView closeButton;
   public TextView textView;
   public TextView actionButton;
   /**
    * Set only by bindItem; the action click reads btnTag from it, so bindItem must run before that
    * button can be tapped.
    */
   public ButtonConfig item;

   public DetailDialog(Context context) {
      super(context);
      if (this.root == null) {
         if (context != null) {
            this.root = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.dialog_detail, null);
            this.textView = this.root.findViewById(R.id.tv_dialog_text);
            this.actionButton = this.root.findViewById(R.id.tv_dialog_action);
            this.closeButton = this.root.findViewById(R.id.iv_dialog_close);
         }

         this.setupClickListeners();
      }

   }

   /**
    * Static accessor the anonymous click listener uses to reach item.
    */
   public static ButtonConfig itemOf(DetailDialog dialog) {
      return dialog.item;
   }

   @Override
   public void cancel() {
      // The queue is woken first, then the base class cancels; the close icon and the action click
      // both end up here.
      DialogQueue.getInstance().wakeWorker();
      super.cancel();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The content uses the computed width and wraps its height, so root must have been inflated
      // in the constructor.
      super.setContentView(this.root, new ViewGroup.LayoutParams(this.dialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
   }

   public int dialogWidth() {
      int screenWidth = ScreenUtil.screenWidth;
      // Keeps four fifths of the screen width: for a 1080-pixel screen, 1080 - 216 = 864.
      return screenWidth - screenWidth / 5;
   }

   @Override
   public void show() {
      super.show();
   }

   public final void setupClickListeners() {
      View.OnClickListener clickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            switch(view.getId()) {
            case R.id.iv_dialog_close:
               DetailDialog.this.cancel();
               break;
            case R.id.tv_dialog_action:
               // The deep link is opened with both flags true and a null last argument, and the
               // dialog then closes.
               DeepLinkUtil.handleUrl(DetailDialog.this.context, UrlUtil.withScheme(DetailDialog.itemOf(DetailDialog.this).btnTag), true, true, null);
               DetailDialog.this.cancel();
            }

         }
      };
      // The action button stays hidden unless bindItem made it visible.
      this.actionButton.setOnClickListener(clickListener);
      this.closeButton.setOnClickListener(clickListener);
   }

   public void bindItem(ButtonConfig config) {
      this.item = config;
      // The button is only shown when it has both a target and a label.
      if (!StringUtils.isEmpty(this.item.btnTag) && !StringUtils.isEmpty(this.item.btnName)) {
         this.actionButton.setText(this.item.btnName);
         this.actionButton.setVisibility(View.VISIBLE);
      }

      // The text is set even when the button stays hidden.
      this.textView.setText(this.item.msg);
   }
}
