/*
 * Shows a promotion prompt whose close and action views both end in cancel. cancel runs the base
 * cancel, resets the promote count kept in ImSettings, then wakes the DialogQueue worker. show
 * reads the remaining count after the base show and cancels at once when it is below one, so a
 * count of zero appears and closes immediately. The action view posts event 174 on the EventBus
 * with an Intent carrying that count and the type set through setPromoteType. The content width is
 * four fifths of the screen.
 */
package app.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.client.R;

import app.bootstrap.store.ImSettings;
import app.dialog.BaseDialog;
import app.dialog.queue.DialogQueue;
import app.event.bus.EventBus;
import app.ui.screen.ScreenUtil;

public class PromoteDialog extends BaseDialog {
   public RelativeLayout root = null;
   public TextView closeView;
   public TextView actionView;
   /**
    * Read from ImSettings on each show and copied into the action event.
    */
   public int remaining;
   /**
    * Null unless setPromoteType was called; it goes into the event Intent as it is.
    */
   public String promoteType;

   public PromoteDialog(Context context) {
      super(context);
      if (this.root == null) {
         if (context != null) {
            this.root = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.dialog_promote, null);
            this.closeView = this.root.findViewById(R.id.tv_dialog_close);
            this.actionView = this.root.findViewById(R.id.tv_dialog_action);
         }

         this.setupClickListeners();
      }

   }

   public static int remainingOf(PromoteDialog dialog) {
      return dialog.remaining;
   }

   public static String promoteTypeOf(PromoteDialog dialog) {
      return dialog.promoteType;
   }

   @Override
   public void cancel() {
      super.cancel();
      // The count is reset after every close, whether from the close view, the action view or show
      // finding no count left.
      ImSettings.resetPromoteCount();
      DialogQueue.getInstance().wakeWorker();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      super.setContentView(this.root, new ViewGroup.LayoutParams(this.dialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
   }

   @Override
   public void show() {
      super.show();
      // Read after the base show, so the dialog is already on screen when a zero or negative count
      // closes it.
      this.remaining = ImSettings.getPromoteCount();
      if (this.remaining < 1) {
         this.cancel();
      }

   }

   public int dialogWidth() {
      int screenWidth = ScreenUtil.screenWidth;
      // For a 720-pixel screen: 720 - 144 = 576.
      return screenWidth - screenWidth / 5;
   }

   public void setPromoteType(String promoteType) {
      this.promoteType = promoteType;
   }

   public final void setupClickListeners() {
      View.OnClickListener clickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            switch(view.getId()) {
            case R.id.tv_dialog_action:
               Intent intent = new Intent();
               intent.putExtra("nofince", 173);
               // promote_P carries the count read in the most recent show.
               intent.putExtra("promote_P", PromoteDialog.remainingOf(PromoteDialog.this));
               intent.putExtra("promote_type", PromoteDialog.promoteTypeOf(PromoteDialog.this));
               EventBus.getDefault().postEvent(174, intent);
               PromoteDialog.this.cancel();
               break;
            case R.id.tv_dialog_close:
               PromoteDialog.this.cancel();
            }

         }
      };
      this.closeView.setOnClickListener(clickListener);
      this.actionView.setOnClickListener(clickListener);
   }
}
