/*
 * Looks up its views once in the constructor; callers set the mode and listener and call populate
 * before showing it. The confirmed flag lets the one dismiss listener tell a confirm from a
 * cancel, since confirming also dismisses.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.app.client.R;

import app.chart.settings.ChartConfig;
import app.dialog.BaseDialog;
import app.event.QuadCallback;
import app.market.data.format.RequestParams;
import app.market.data.model.kline.KLineItem;

/**
 * Confirmation of a real order (mode 1 buy, 2 sell) showing the product, the latest price, the
 * stake, the duration and the payout. Confirm calls the listener with (1, price item, mode);
 * closing it any other way calls (2, false) so that the buttons go back to idle.
 */
public class OrderDialog extends BaseDialog {
    public int mode = 1;
    public KLineItem price;
    public QuadCallback listener;
    public boolean confirmed = false;
    public TextView titleText, productText, priceText, amountText, durationText, payoutText;

    public OrderDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_order_trade);
        titleText = findViewById(R.id.order_title_trade);
        productText = findViewById(R.id.order_product_trade);
        priceText = findViewById(R.id.order_price_trade);
        amountText = findViewById(R.id.order_amount_trade);
        durationText = findViewById(R.id.order_duration_trade);
        payoutText = findViewById(R.id.order_payout_trade);
        findViewById(R.id.order_confirm_trade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss so that the dismiss listener sees it and skips the cancel
                // report; nothing clears it again on this instance.
                confirmed = true;
                if (listener != null) {
                    listener.invoke(1, price, mode, null);
                }
                dismiss();
            }
        });
        findViewById(R.id.order_cancel_trade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!confirmed && listener != null) {
                    listener.invoke(2, false, null, null);
                }
            }
        });
    }

    /**
     * Only 1 gives the buy title; any other value shows sell but is still passed on as the mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        titleText.setText(mode == 1 ? R.string.order_buy_trade : R.string.order_sell_trade);
    }

    public void setListener(QuadCallback listener) {
        this.listener = listener;
    }

    public void populate(int amount, int percent, ChartConfig product, KLineItem price, double minutes) {
        // Kept for the confirm callback, which hands this item on.
        this.price = price;
        productText.setText(product.unit);
        priceText.setText(String.valueOf(price.getValue()));
        amountText.setText("₹" + amount);
        // A fractional count is shown in seconds: 0.5 gives "30 s" and 1.5 gives "90 s", while a
        // whole 5.0 gives "5 min".
        durationText.setText(minutes % 1.0 > 0 ? (int) (minutes * 60) + " s" : (int) minutes + " min");
        // The payout is the stake plus the stake times the percent. Dividing by 100.0 keeps the
        // rate fractional, so 100 at 85 gives 185.0, shown as "85% (₹185)".
        payoutText.setText(percent + "% (₹" + RequestParams.format(amount + amount * (percent / 100.0)) + ")");
    }
}
