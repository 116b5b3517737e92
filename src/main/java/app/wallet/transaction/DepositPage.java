/*
 * Loads the sku list once on open, fills two selectable lists from it, and on pay starts the web
 * payment widget with the chosen gateway and amount. Loading goes through an EventDispatcher whose
 * listener runs twice: once to fetch, and once, posted, to fill the adapters. The widget reports
 * back through resultListener, which closes the page only on a paid result.
 */
package app.wallet.transaction;

import com.app.client.R;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.app.client.ui.adapter.wallet.PayGatewayAdapter;
import com.app.client.ui.adapter.wallet.RechargeGoodsAdapter;
import com.app.client.ui.view.wallet.Widget_User_Deposit;
import com.brasaNex.core.uiBase.activity.BaseActivity;

import java.util.ArrayList;

import app.api.ApiRequests;
import app.api.ApiResult;
import app.event.EventDispatcher;
import app.event.Payload;
import app.event.PayloadListener;
import app.event.QuadCallback;
import app.model.data.ListItem;
import app.ui.platform.DialogUtils;
import app.ui.screen.ActivityPresenter;
import app.ui.util.ResourceUtils;
import app.util.JsonUtils;
import app.util.StringUtils;

/**
 * Deposit page (ViewType VDeposit): the amounts ("goods") and payment gateways ("gateways") of the
 * server's sku list, and the payment web flow of Widget_User_Deposit for the chosen pair. A
 * gateway's level is its pay type and its count the company id; an amount's count is the sum and
 * its level the amount id.
 */
public class DepositPage extends ActivityPresenter {
    public RechargeGoodsAdapter goodsAdapter;
    public PayGatewayAdapter gatewayAdapter;
    public Widget_User_Deposit depositView;

    public DepositPage(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void applyParams(Object params) {
        inflateLayout(R.layout.activity_deposit);
        goodsAdapter = new RechargeGoodsAdapter(getContext());
        RecyclerView goodsList = findView(R.id.deposit_goods);
        // Amounts are laid out three per row.
        goodsList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        goodsAdapter.bindToRecyclerView(goodsList);
        gatewayAdapter = new PayGatewayAdapter(getContext());
        RecyclerView gatewayList = findView(R.id.deposit_gateways);
        gatewayList.setLayoutManager(new LinearLayoutManager(getContext()));
        gatewayAdapter.bindToRecyclerView(gatewayList);
        depositView = findView(R.id.deposit_web);
        // The listener is set before any payment can start, so results of a flow started by pay
        // reach resultListener.
        depositView.setListener(resultListener);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first hides an open payment widget and closes the page only when the widget
                // is not visible; the pay button always goes to pay.
                if (v.getId() == R.id.deposit_pay) {
                    pay();
                } else if (depositView.getVisibility() == View.VISIBLE) {
                    depositView.setVisibility(View.GONE);
                } else {
                    getActivity2().finish();
                }
            }
        };
        findView(R.id.backButton).setOnClickListener(clickListener);
        findView(R.id.deposit_pay).setOnClickListener(clickListener);

        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.setCallbacks(loadCallback, loadCallback);
        dispatcher.dispatchAsync();
    }

    public PayloadListener loadCallback = new PayloadListener() {
        @Override
        public void onPayload(Payload payload) {
            if (!payload.posted) {
                // The request pass stores the ApiResult itself as the payload's first element, and
                // the posted pass casts it back.
                payload.getOwnerDispatcher().addPrimary(new Payload(ApiRequests.getOutSignSkuList()));
                payload.getOwnerDispatcher().scheduleHandlerMessage();
                return;
            }
            ApiResult result = (ApiResult) payload.getFirst();
            // A result that was not parsed or not successful only shows its message, and the lists
            // keep whatever they held.
            if (!result.autoParse || !result.isSuccess()) {
                DialogUtils.showToast(getContext(), result.getMessage());
                return;
            }
            // A missing "goods" or "gateways" array gives an empty list through toItems instead of
            // null.
            goodsAdapter.SetItems(toItems(JsonUtils.getJsonArray(result.getResult(), "goods")));
            gatewayAdapter.SetItems(toItems(JsonUtils.getJsonArray(result.getResult(), "gateways")));
        }
    };

    /**
     * Null gives an empty list. Otherwise fastjson maps each element to a ListItem, and copying
     * into a new ArrayList gives the adapters a mutable list.
     */
    public static ArrayList<ListItem> toItems(JSONArray array) {
        return array == null ? new ArrayList<ListItem>() : new ArrayList<ListItem>(array.toJavaList(ListItem.class));
    }

    public final void pay() {
        ListItem goods = goodsAdapter.getSelectItem();
        ListItem gateway = gatewayAdapter.getSelectItem();
        // Both an amount and a gateway must be selected; otherwise a prompt is shown and no flow
        // starts.
        if (goods == null || gateway == null) {
            DialogUtils.showToast(getContext(), ResourceUtils.getString2(R.string.deposit_choose));
            return;
        }
        // The widget is reset and made visible before startRecharge, so a second tap on pay
        // restarts the flow with the current selection.
        depositView.reset();
        depositView.setVisibility(View.VISIBLE);
        // Arguments go in the order gateway count, gateway level, amount count, amount level. A
        // gateway with level 3 and count 12 plus an amount with count 500 and level 7 gives
        // startRecharge(12, 3, 500, 7).
        depositView.startRecharge(gateway.count, gateway.level, goods.count, goods.level);
    }

    /**
     * The web flow's results: 1 paid, 2 failed, 5 still processing, 3 an error with an optional
     * message; 4 only reports that the page moved on.
     */
    public QuadCallback resultListener = new QuadCallback() {
        @Override
        public void invoke(int what, Object msg, Object p2, Object p3) {
            // A null message becomes an empty string, so each case falls back to its own string
            // resource.
            String text = msg == null ? "" : msg.toString();
            switch (what) {
                case 1:
                    DialogUtils.showToast(getContext(), StringUtils.isEmpty(text) ? ResourceUtils.getString2(R.string.deposit_ok) : text);
                    getActivity2().finish();
                    break;
                case 2:
                    DialogUtils.showToast(getContext(), StringUtils.isEmpty(text) ? ResourceUtils.getString2(R.string.deposit_fail) : text);
                    // After a failure the widget is hidden but the page stays, so another gateway
                    // or amount can be chosen.
                    depositView.setVisibility(View.GONE);
                    break;
                case 5:
                    // Still processing only shows a toast, and the widget stays visible.
                    DialogUtils.showToast(getContext(), StringUtils.isEmpty(text) ? ResourceUtils.getString2(R.string.deposit_processing) : text);
                    break;
                case 3:
                    // Code 3 shows nothing when it has no message; code 4 and any other code match
                    // no case and do nothing.
                    if (!StringUtils.isEmpty(text)) DialogUtils.showToast(getContext(), text);
                    break;
            }
        }
    };

    @Override
    public void destroy() {
        // The widget's web view is torn down before the base presenter's own teardown.
        depositView.destroyWebView();
        super.destroy();
    }
}
