package app.ui.privacy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.client.R;

import app.config.AppConfig;
import app.dialog.BaseDialog;

/**
 * First-run notice of the terms and privacy policy. Agreeing stores the flag, so the login page
 * asks for its permissions from then on instead of showing this again.
 */
public class PrivacyDialog extends BaseDialog {
    public View root;

    public PrivacyDialog(Context context) {
        super(context);
        // Built here but attached in onCreate, when the dialog is first shown.
        root = LayoutInflater.from(context).inflate(R.layout.dialog_detail, null);
        ((TextView) root.findViewById(R.id.tv_dialog_text)).setText(R.string.privacy_dialog_text);
        TextView agree = root.findViewById(R.id.tv_dialog_action);
        agree.setText(R.string.privacy_dialog_agree);
        agree.setVisibility(View.VISIBLE);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only agreeing sets the flag; closing with the X leaves it unset.
                AppConfig.markPermissionTipsFirst();
                cancel();
            }
        });
        root.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view built in the constructor is attached here.
        setContentView(root);
    }
}
