/*
 * A timer posted when an item is bound cancels the dialog; cancel removes the timer so it cannot
 * fire later.
 */
package app.dialogs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.model.ButtonConfig;

/** 队列弹窗类型 5 中 ButtonConfig.type 为 2 的提示：与 DetailDialog 相同，waitSeconds 秒后自动关闭 */
public class PromptDialog extends DetailDialog {
   public Handler closeHandler = new Handler(Looper.getMainLooper());
   public Runnable closeTask = new Runnable() {
      @Override
      public void run() {
         PromptDialog.this.cancel();
      }
   };

   public PromptDialog(Context context) {
      super(context);
   }

   @Override
   public void bindItem(ButtonConfig config) {
      super.bindItem(config);
      // The long factor avoids int overflow; for example, 5 seconds gives 5000 ms.
      closeHandler.postDelayed(closeTask, config.waitSeconds * 1000L);
   }

   @Override
   public void cancel() {
      // The timer also ends up here, so any pending posts are dropped first.
      closeHandler.removeCallbacks(closeTask);
      super.cancel();
   }
}
