/*
 * Fills the inherited text view and action button in setData; the button, labelled ok, only
 * cancels the dialog.
 */
package app.dialogs;

import android.content.Context;
import android.view.View;

import com.app.client.R;

/** 队列弹窗类型 1：显示内容和一个确定按钮 */
public class ConfirmDialog extends DetailDialog {

   public ConfirmDialog(Context context) {
      super(context);
   }

   public void setData(Object data) {
      // String.valueOf turns null data into the text "null".
      this.textView.setText(String.valueOf(data));
      this.actionButton.setText(R.string.dialog_ok);
      this.actionButton.setVisibility(View.VISIBLE);
      this.actionButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            ConfirmDialog.this.cancel();
         }
      });
   }
}
