/*
 * setRange must be called first: it stores the bounds, builds the preset amounts the adapter shows
 * and sets the hint. A tap on a preset only copies its amount into the edit field. Nothing reaches
 * the callback until OK, which reads the field, clamps it and dismisses the dialog.
 */
package app.trade.client.ui.page.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.client.R;
import com.app.client.ui.adapter.buy.BuyMoneyAdapter;

import java.util.ArrayList;

import app.dialog.BaseDialog;
import app.event.ObjectCallback;
import app.metrics.Tally;
import app.util.StringUtils;

/**
 * Picks the stake: typed in, or one of six amounts from the lowest to the highest in steps of a
 * fifth of the range. OK hands the amount, kept within the range, to the callback as (1, Integer).
 */
public class AmountPickerDialog extends BaseDialog {
    public int min = 1;
    /**
     * 0 means OK applies no upper bound.
     */
    public int max = 0;
    public EditText valueEdit;
    public BuyMoneyAdapter amountAdapter;
    public ObjectCallback callback;

    public AmountPickerDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_amount_trade);
        valueEdit = findViewById(R.id.amount_edit_trade);
        RecyclerView list = findViewById(R.id.amount_list_trade);
        list.setLayoutManager(new GridLayoutManager(context, 3));
        amountAdapter = new BuyMoneyAdapter(context);
        amountAdapter.bindToRecyclerView(list);
        amountAdapter.m_simpleCallBack = new ObjectCallback() {
            @Override
            public void invoke(int what, Object v) {
                // The adapter hands over the tapped position, so v is an index into its items, not
                // the amount.
                valueEdit.setText(String.valueOf(amountAdapter.getItem((Integer) v).amount));
            }
        };
        findViewById(R.id.amount_ok_trade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or non-numeric text, or a decimal such as 12.5, falls back to min.
                int value = StringUtils.toInt(valueEdit.getText().toString(), min);
                value = Math.max(value, min);
                if (max > 0) {
                    value = Math.min(value, max);
                }
                if (callback != null) {
                    callback.invoke(1, value);
                }
                dismiss();
            }
        });
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
        ArrayList<Tally> amounts = new ArrayList<>();
        // For min 10 and max 100 the step is 90 / 5 = 18, giving 10, 28, 46, 64, 82, 100. Integer
        // division can stop short of max: max 103 gives the same six amounts. A range under 5 uses
        // step 1, so min 1 and max 3 shows only three amounts, and a max below min shows none.
        int step = Math.max((max - min) / 5, 1);
        for (int amount = min; amount <= max && amounts.size() < 6; amount += step) {
            Tally tally = new Tally();
            tally.amount = amount;
            amounts.add(tally);
        }
        amountAdapter.setDataList(amounts);
        valueEdit.setHint(min + " - " + max);
    }

    public void setValueText(String text) {
        // Without the rupee sign the text parses as a number on OK instead of falling back to min.
        valueEdit.setText(text.replace("₹", ""));
    }

    public void setCallback(ObjectCallback callback) {
        this.callback = callback;
    }
}
