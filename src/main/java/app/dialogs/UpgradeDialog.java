/*
 * Inflates its layout in the constructor but makes it the content only in onCreate. setUpgradeInfo
 * stores the info and fills the title, the description and the exit button. Each button click
 * passes its type and the info held at that moment to the listener.
 */
package app.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.client.R;
import com.brasaNex.core.model.overt.ClientUpgrateInfo;

import app.dialog.BaseDialog;
import app.event.ObjectCallback;

/**
 * Upgrade offer: the listener gets 1 (download), 2 (exit, shown only for a forced upgrade) or 3
 * (open the download url), with the upgrade info.
 */
public class UpgradeDialog extends BaseDialog {
   public LinearLayout root;
   public TextView titleView, descView, exitView;
   public ClientUpgrateInfo upgradeInfo;
   public ObjectCallback listener;

   public UpgradeDialog(Activity activity) {
      super(activity);
      root = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_upgrade, null);
      titleView = root.findViewById(R.id.upgrade_title);
      descView = root.findViewById(R.id.upgrade_desc);
      exitView = root.findViewById(R.id.upgrade_exit);
      bindButton(R.id.upgrade_download, 1);
      bindButton(exitView.getId(), 2);
      bindButton(R.id.upgrade_browser, 3);
   }

   /**
    * The listener and upgradeInfo are read at click time, so they can be set after construction;
    * with no listener a click does nothing.
    */
   public final void bindButton(int id, final int btnType) {
      root.findViewById(id).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (listener != null) {
               listener.invoke(btnType, upgradeInfo);
            }
         }
      });
   }

   public void setUpgradeInfo(ClientUpgrateInfo info) {
      upgradeInfo = info;
      // The title is the string resource, a space and m_newVersion.
      titleView.setText(context.getString(R.string.upgrade_dialog_title) + " " + info.m_newVersion);
      descView.setText(info.m_desc);
      // Only m_updateState 2 shows the exit button; any other state hides it.
      exitView.setVisibility(info.m_updateState == 2 ? View.VISIBLE : View.GONE);
   }

   public void setListener(ObjectCallback listener) {
      this.listener = listener;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(root);
   }
}
