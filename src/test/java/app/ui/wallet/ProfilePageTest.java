/*
 * Robolectric tests of the profile page against the server replacement supplied by the
 * LocalServers rule. Each test logs a user in through Screens, hosts an activity and builds the
 * page with the open helper, then drives the page's views and checks them against the session and
 * the server's account. The first test covers the header and its rebuild after an event-bus post.
 * The second covers the share dialog's text, the message handed to an installed messenger app, and
 * the support chat entry with the user data it is given.
 */
package app.ui.wallet;

import static app.ui.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.brasaNex.core.uiBase.activity.BaseActivity;
import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.login.AppStartupService;
import app.core.base.AppContext;
import app.dialogs.ShareDialog;
import app.event.bus.EventBus;
import app.server.LocalServers;
import app.ui.Screens;
import app.server.ServerState;
import app.session.UserSession;
import app.ui.screen.IntentBuilder;

@RunWith(RobolectricTestRunner.class)
public class ProfilePageTest {
    /**
     * The rule supplies the server replacement; tests read and change its state (accounts, host)
     * directly to set up and check each case.
     */
    @Rule
    public LocalServers servers = new LocalServers();

    /**
     * Content is set to the page's container before applyParams runs, and null means no
     * parameters. It is package-private so other tests in app.ui.wallet can reuse it.
     */
    static ProfilePage open(BaseActivity activity) {
        ProfilePage page = new ProfilePage(activity);
        activity.setContentView(page.getContainer());
        page.applyParams(null);
        return page;
    }

    @Test
    public void headerShowsTheLoggedInUsersNameAndId() {
        Screens.login(servers, "priya");
        BaseActivity activity = Screens.host();
        ProfilePage page = open(activity);

        // no stored record yet: the page loads it from the server and refreshes the header
        until(() -> "priya".equals(page.nicknameView.getText().toString()));
        // The expected text is built from the same session id the page reads: the literal prefix
        // "ID: " followed by UserSession.userId.
        assertEquals("ID: " + UserSession.userId, page.userIdView.getText().toString());

        // 173 builds the page again, in place of the one shown
        EventBus.getDefault().postEvent(170, IntentBuilder.buildNoFinceIntent(173));
        // Idling the main looper runs the work the post queued before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A single child shows the rebuilt page took the place of the old content rather than
        // being added beside it; the nickname must also survive the rebuild.
        assertEquals(1, page.getContainer().getChildCount());
        assertEquals("priya", page.nicknameView.getText().toString());
    }

    @Test
    public void shareOffersTheServersShareTextAndHelpOpensTheSupportChat() throws Exception {
        // Screens.login returns the key for the server-side account, whose invCode and uid the
        // later assertions need.
        ServerState.Account account = servers.server.state.accounts.get(Screens.login(servers, "sunil"));
        // The config sync and the share config load run before the page opens, so the share dialog
        // can show the server's share text.
        AppStartupService.syncAppConfig(false);
        AppStartupService.loadShareConfig();
        BaseActivity activity = Screens.host();
        // Set before the page is built, so any code that reads AppContext's activity during the
        // clicks below sees this host.
        AppContext.getInstance().activity = activity;
        ProfilePage page = open(activity);

        // Item 5 of the extra list is the share entry; the cast on the next line fails if any
        // other dialog opened.
        page.extraList.findItem(5).performClick();
        ShareDialog share = (ShareDialog) Screens.lastDialog();
        // The expected link is built from the server replacement's host followed by /share.
        String link = "http://" + servers.server.host + "/share";
        assertEquals(link, share.shareTextView.getText().toString());

        // Registers a package with this name in Robolectric's package manager, so the share
        // button's lookup of the installed app finds it.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        share.whatsappButton.performClick();
        // Polls because the intent may be started later; peek leaves it queued for the get on the
        // next line.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The message is fixed text, then the share link, then the account's invite code taken
        // from the server state.
        assertEquals("Trade with me: " + link + " Use Refer Code: " + account.invCode, sent.getStringExtra(Intent.EXTRA_TEXT));

        // Customer Service: the chat keys as the config sync stored them; Firebase started by its
        // provider, as on a phone, gives the push token (none here: Google is out of reach)
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.app.client.firebaseinitprovider");
        Freshchat chat = Freshchat.getInstance(activity);
        // The count is read before the click, so the check proves exactly one more conversation
        // screen was shown.
        int shown = chat.conversationsShown;
        page.mainList.findItem(2).performClick();
        assertEquals(shown + 1, chat.conversationsShown);
        // The external id is "WT_" followed by the server account's uid, and the Channel property
        // is the session's region code as a string.
        assertEquals("WT_" + account.uid, chat.externalId);
        assertEquals(String.valueOf(UserSession.getRegionCode()), chat.userProperties.get("Channel"));
    }
}
