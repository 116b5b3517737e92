package app.ui.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.app.client.R;
import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.EntityActivity;

import app.core.base.AppContext;
import app.guide.OnboardingGuidePage;
import app.otp.AddPaymentAccountActivity;
import app.otp.OtpPresenter;
import app.pages.BasePage;
import app.ui.read.ReadDataPage;
import app.ui.settings.SettingsPage;
import app.verify.KycInfoPage;
import app.wallet.transaction.DepositEntryPage;
import app.wallet.transaction.DepositPage;
import app.wallet.transaction.TransactionDetailPage;
import app.wallet.transaction.TransactionListPage;
import app.wallet.transaction.WithdrawPage;

/**
 * Opens pages by ViewType: each one runs inside an EntityActivity, which reads the type from the
 * "ViewType" extra and builds the page through createView.
 */
public class PageRouter {

    public static Intent buildIntent(ViewType type, Context context, Intent extras) {
        Intent intent = new Intent(context, EntityActivity.class);
        // Only the extras are copied; the action, data and flags of extras are not.
        if (extras != null && extras.getExtras() != null)
            intent.putExtras(extras.getExtras());
        // Set after the copy so a "ViewType" in extras cannot replace it.
        intent.putExtra("ViewType", type.name());
        return intent;
    }

    public static void open(ViewType type, Context context, Intent extras) {
        Intent intent = buildIntent(type, context, extras);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startForResult(ViewType type, Activity activity, Intent extras, int requestCode) {
        // The result comes back to activity's onActivityResult with requestCode.
        activity.startActivityForResult(buildIntent(type, activity, extras), requestCode);
    }

    /**
     * Without an activity (a call from the background with no screen open) the class starts in
     * a new task from the application.
     */
    public static void startClass(Class<?> cls, Activity activity, Intent extras, int requestCode) {
        // The application context lets the intent be built when activity is null.
        Intent intent = new Intent(AppContext.getContext(), cls);
        if (extras != null && extras.getExtras() != null)
            intent.putExtras(extras.getExtras());
        if (activity != null) {
            // requestCode is used only when an activity is given; the new-task start returns no
            // result.
            activity.startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
        }
    }

    /**
     * 0: the page as it is (the guide draws its own full-screen mask); 1: the page in a root layout
     * with the background colour, below the status bar.
     */
    public static int getViewTarModel(ViewType type) {
        return type == ViewType.VGuide ? 0 : 1;
    }

    public static int getBackgroundColorRes(ViewType type) {
        // Every type gets white.
        return R.color.white;
    }

    /**
     * The page that serves the type, or null for a type with no page (NONE, AGALLERY).
     */
    public static Object createView(ViewType type, EntityActivity activity, Intent intent) {
        BasePage page = null;
        switch (type) {
            case VSetting:
                page = new SettingsPage(activity);
                break;
            case VWithdraw:
                // VWithdraw opens the deposit entry page; VUserWithdraw opens the withdraw page.
                page = new DepositEntryPage(activity);
                break;
            case VUserUpdateWithdrawInfo:
                page = new AddPaymentAccountActivity(activity);
                break;
            case VUserBindPhone:
                page = new OtpPresenter(activity);
                break;
            case VUserWDHistory:
                page = new TransactionListPage(activity);
                break;
            case VWalletHistoryDetail:
                page = new TransactionDetailPage(activity);
                break;
            case VGuide:
                page = new OnboardingGuidePage(activity);
                break;
            case VDeposit:
                page = new DepositPage(activity);
                break;
            case VReadData:
                page = new ReadDataPage(activity);
                break;
            case VUserUpdateCard:
                page = new KycInfoPage(activity);
                break;
            case VUserWithdraw:
                page = new WithdrawPage(activity);
                break;
            default:
                break;
        }
        // The page receives the intent it was started with.
        if (page != null)
            page.setLaunchIntent(intent);
        return page;
    }
}
