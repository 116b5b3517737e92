/*
 * Tests the deposit flow end to end. The pay helper picks the first amount and gateway and presses
 * Pay, then plays the web view's part: it fetches the submitted page itself and passes the page's
 * app-scheme frame URL, and the redirect of the chosen result link, to the page's WebViewClient.
 * The first test checks that a paid deposit raises the server balance and shows in history, while
 * a failed one leaves the balance alone. The second checks the order number read back from the
 * page's script result.
 */
package app.wallet.transaction;

import app.deeplink.span.DeepLinkUtil;
import static app.ui.Screens.lastToast;
import static app.ui.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.client.R;
import com.app.client.ui.view.wallet.Widget_User_Deposit;
import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.EntityActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.server.LocalServers;
import app.server.ServerState;
import app.ui.Screens;

@RunWith(RobolectricTestRunner.class)
public class DepositPageTest {
    @Rule
    public LocalServers servers = new LocalServers();

    /** Taps the first amount and gateway and Pay; answers the web view the way its engine would. */
    static String pay(EntityActivity activity, String result) throws Exception {
        DepositPage page = (DepositPage) activity.MainView;
        // Waits until both lists have laid-out rows, since getChildAt(0) below needs a child in
        // each.
        until(() -> ((RecyclerView) activity.findViewById(R.id.deposit_gateways)).getChildCount() > 0
                && ((RecyclerView) activity.findViewById(R.id.deposit_goods)).getChildCount() > 0);
        ((RecyclerView) activity.findViewById(R.id.deposit_goods)).getChildAt(0).findViewById(R.id.layout_adapter_bg).performClick();
        ((RecyclerView) activity.findViewById(R.id.deposit_gateways)).getChildAt(0).findViewById(R.id.layout_adapter_bg).performClick();
        activity.findViewById(R.id.deposit_pay).performClick();

        WebView web = page.depositView.webView;
        // The last URL handed to the shadow web view is the submit page, fetched here directly
        // from the server since Robolectric's WebView renders nothing.
        URL submit = new URL(shadowOf(web).getLastLoadedUrl());
        String html = new String(submit.openConnection().getInputStream().readAllBytes(), "UTF-8");
        // Matches the first single-quoted src that starts with the app's deep-link scheme prefix;
        // if find() matches nothing, group(1) throws IllegalStateException.
        Matcher frame = Pattern.compile("src='(" + DeepLinkUtil.getSchemePrefix() + "[^']*)'").matcher(html);
        frame.find();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, frame.group(1));
        // Picks the link whose href ends in result= plus the given result, e.g. result=ok or
        // result=fail as the test passes them.
        Matcher link = Pattern.compile("href='([^']*result=" + result + ")'").matcher(html);
        link.find();
        HttpURLConnection pay = (HttpURLConnection) new URL(submit, link.group(1)).openConnection();
        // Redirects are not followed, so the Location header, the return URL, can be given to the
        // client the way the engine would meet it.
        pay.setInstanceFollowRedirects(false);
        String back = pay.getHeaderField("Location");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back);
        return back;
    }

    @Test
    public void paidDepositRaisesTheBalanceAndShowsInHistoryAndFailedOneSaysSo() throws Exception {
        ServerState.Account account = servers.server.state.accounts.get(Screens.login(servers, "devi"));
        double before = account.balance;

        EntityActivity activity = Screens.open(ViewType.VDeposit, null);
        DepositPage page = (DepositPage) activity.MainView;
        pay(activity, "ok");
        until(activity::isFinishing);
        // The credited amount is the count of the goods item selected on the page, read after the
        // payment.
        double amount = page.goodsAdapter.getSelectItem().count;
        assertEquals(before + amount, account.balance, 0.001);

        TransactionListPage history = (TransactionListPage) Screens.open(ViewType.VUserWDHistory, null).MainView;
        until(() -> history.depositPresenter.adapter.getItemCount() == 1);
        assertEquals(1, history.depositPresenter.adapter.getItem(0).commentCount);

        EntityActivity again = Screens.open(ViewType.VDeposit, null);
        pay(again, "fail");
        until(() -> "Payment cancelled".equals(lastToast()));
        // The failed payment must leave the balance at its value after the paid deposit.
        assertEquals(before + amount, account.balance, 0.001);
    }

    @Test
    public void orderReadFromThePageKeepsItsNumber() {
        Widget_User_Deposit deposit = new Widget_User_Deposit(Screens.host());
        // Runs the page's submit script so that the shadow records its result callback.
        deposit.evaluatePaySubmitScript();
        // the engine hands back the field's text as a JSON string
        shadowOf(deposit.webView).getLastEvaluatedJavascriptCallback()
                .onReceiveValue("\"{\\\"code\\\":200,\\\"result\\\":{\\\"orderSn\\\":\\\"D7\\\"}}\"");
        assertEquals("D7", deposit.orderSn);
    }
}
