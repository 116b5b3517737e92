/*
 * The constructor only sets up the list. setProducts builds a fresh adapter for the given products
 * and binds it in place of any earlier one. The callback is read at tap time, so it may be set
 * before or after setProducts.
 */
package app.trade.client.ui.page.dialog;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.client.R;
import com.app.client.ui.adapter.dialogs.DialogAssetsAdapter;
import com.brasaNex.core.uiBase.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import app.chart.settings.ChartConfig;
import app.dialog.BaseDialog;
import app.event.ObjectCallback;

/**
 * The product list of the trade screen; a tap hands the product to the callback as (1,
 * ChartConfig) and closes the list.
 */
public class ProductSelectDialog extends BaseDialog {
    public RecyclerView productList;
    public ObjectCallback callback;

    public ProductSelectDialog(BaseActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_products_trade);
        productList = findViewById(R.id.product_list_trade);
        productList.setLayoutManager(new LinearLayoutManager(activity));
    }

    public void setCallback(ObjectCallback callback) {
        this.callback = callback;
    }

    public void setProducts(List<ChartConfig> products) {
        // Final so the click listener can look up the tapped product by its position.
        final DialogAssetsAdapter adapter = new DialogAssetsAdapter(products);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                if (callback != null) {
                    callback.invoke(1, adapter.getItem(position));
                }
                // The list closes on every tap, even when no callback is set.
                dismiss();
            }
        });
        adapter.bindToRecyclerView(productList);
    }
}
