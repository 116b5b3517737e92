/*
 * Sets the inherited text view's content, either parsed as HTML or taken as it is.
 */
package app.dialogs;

import android.content.Context;
import android.text.Html;

/** 队列弹窗类型 3、4：显示一段文字，type 1 为纯文本，type 2 为 HTML */
public class TextDialog extends DetailDialog {

   public TextDialog(Context context) {
      super(context);
   }

   public void setContent(String content, int type) {
      // Any type other than 2 is shown as plain text.
      if (type == 2) {
         this.textView.setText(Html.fromHtml(content));
      } else {
         this.textView.setText(content);
      }
   }
}
