package app.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.client.R;

import app.dialog.BaseDialog;

/**
 * Tells that the balance does not cover the stake: of the real account (mode 1, the default) or
 * of the demo account (mode 2).
 */
public class DemoBalanceDialog extends BaseDialog {
    public TextView messageText;

    public DemoBalanceDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_balance_trade);
        messageText = findViewById(R.id.balance_message_trade);
        findViewById(R.id.balance_close_trade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The real-account text shows until setMode says otherwise.
        setMode(1);
    }

    public void setMode(int mode) {
        // Any mode other than 2 gives the real-account text.
        messageText.setText(mode == 2 ? R.string.balance_short_demo_trade : R.string.balance_short_real_trade);
    }
}
