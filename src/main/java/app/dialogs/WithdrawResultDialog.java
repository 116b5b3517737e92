/*
 * Shows a withdrawal result banner at the top of the screen, nine tenths of the screen wide.
 * showResult styles it for a failure (0) or a success (1) and then schedules message 1 on
 * autoDismissHandler three seconds later; that message calls cancel. Any other code cancels at
 * once and schedules nothing. cancel removes any pending message 1, wakes the DialogQueue worker
 * and then runs the base cancel, so an early close leaves no timer behind.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.client.R;

import app.dialog.BaseDialog;
import app.dialog.queue.DialogQueue;
import app.ui.screen.ScreenUtil;
import app.ui.util.ResourceUtils;

public class WithdrawResultDialog extends BaseDialog {
   public RelativeLayout root = null;
   public ImageView statusIcon;
   public TextView titleView;
   public TextView messageView;
   public LinearLayout container;
   // Message 1 closes the dialog automatically.
   public Handler autoDismissHandler = new Handler() {
      @Override
      public void dispatchMessage(Message msg) {
         // After this check every message, including 1, still goes on to the base dispatch.
         if (msg.what == 1) {
            WithdrawResultDialog.this.cancel();
         }

         super.dispatchMessage(msg);
      }
   };

   public WithdrawResultDialog(Context context) {
      super(context);
      if (this.root == null) {
         if (context != null) {
            this.root = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.dialog_withdraw_result, null);
            this.container = this.root.findViewById(R.id.ll_dialog_content);
            this.statusIcon = this.root.findViewById(R.id.iv_dialog_status);
            this.titleView = this.root.findViewById(R.id.tv_dialog_title);
            this.messageView = this.root.findViewById(R.id.tv_dialog_text);
         }

         this.initViews();
      }

   }

   @Override
   public void cancel() {
      // Clearing the pending message keeps the timer from cancelling a second time after a manual
      // close.
      this.autoDismissHandler.removeMessages(1);
      DialogQueue.getInstance().wakeWorker();
      super.cancel();
   }

   public int getDialogWidth() {
      int width = ScreenUtil.screenWidth;
      // Keeps nine tenths of the width: for a 1080-pixel screen, 1080 - 108 = 972.
      return width - width / 10;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      super.setContentView(this.root, new ViewGroup.LayoutParams(this.getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
   }

   @Override
   public void show() {
      // Window attributes are changed before the base show, so the banner first appears at the top
      // with full opacity and no x offset.
      WindowManager.LayoutParams lp = this.window.getAttributes();
      lp.alpha = 1.0F;
      lp.x = 0;
      // The banner appears at the top of the screen.
      lp.gravity = Gravity.TOP;
      this.applyWindowParams(lp);
      super.show();
   }

   /**
    * Code 0 gives the red failure style and 1 the green success style, each with its own colours,
    * texts and icon; showResult(2), for example, cancels and schedules nothing.
    */
   public void showResult(int resultCode) {
      switch(resultCode) {
      case 0:
         this.container.setBackground(ResourceUtils.getDrawable2(R.drawable.bg_red_round));
         this.titleView.setTextColor(ResourceUtils.getColor(R.color.text_gray_dark));
         this.messageView.setTextColor(ResourceUtils.getColor(R.color.withdraw_fail_message));
         this.titleView.setText("Withdrawal Failed");
         this.messageView.setText("The money has been returned to your App wallet");
         this.statusIcon.setImageDrawable(ResourceUtils.getDrawable2(R.mipmap.ic_withdraw_fail));
         break;
      case 1:
         this.container.setBackground(ResourceUtils.getDrawable2(R.drawable.bg_green_round));
         this.titleView.setTextColor(ResourceUtils.getColor(R.color.withdraw_success_title));
         this.messageView.setTextColor(ResourceUtils.getColor(R.color.text_gray_dark));
         this.titleView.setText("Withdrawal Successful");
         this.messageView.setText("Money has been transferred");
         this.statusIcon.setImageDrawable(ResourceUtils.getDrawable2(R.mipmap.ic_withdraw_ok));
         break;
      default:
         this.cancel();
         return;
      }

      // 3000 ms after styling, message 1 reaches dispatchMessage and cancels the dialog.
      this.autoDismissHandler.sendEmptyMessageDelayed(1, 3000L);
   }

   public final void initViews() {
   }
}
