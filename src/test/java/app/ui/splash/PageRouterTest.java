/*
 * Checks that PageRouter opens a page type by starting EntityActivity with the caller's extras. It
 * also checks that the page built inside that activity hangs from its root layout and follows its
 * lifecycle. Status moves through Runing, Paused and Stoped as the controller steps, a new intent
 * replaces the page's intent, and destroy clears the page's binding.
 */
package app.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.app.client.R;
import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.EntityActivity;
import com.brasaNex.platform.enums.ActivityStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.server.LocalServers;
import app.wallet.transaction.TransactionListPage;

@RunWith(RobolectricTestRunner.class)
public class PageRouterTest {
    @Rule
    public LocalServers servers = new LocalServers();

    @Test
    public void pageOpenedByTypeLivesInEntityActivityAndGetsItsLifecycle() {
        Application app = RuntimeEnvironment.getApplication();
        // The uid extra has to survive into the started intent; it is read back with a default of
        // 0, so a lost extra fails.
        PageRouter.open(ViewType.VUserWDHistory, app, new Intent().putExtra("uid", 7));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EntityActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("uid", 0));

        // Building the activity from the captured intent runs the start the system would, creating
        // the page for that type.
        ActivityController<EntityActivity> controller = Robolectric.buildActivity(EntityActivity.class, started).setup();
        TransactionListPage page = (TransactionListPage) controller.get().MainView;
        // The page's container sits directly under the activity's root layout.
        assertSame(controller.get().m_rootLayout, page.getContainer().getParent());
        assertNotNull(page.findView(R.id.vp_pager));
        assertEquals(ActivityStatus.Runing, page.status);
        controller.pause();
        assertEquals(ActivityStatus.Paused, page.status);
        Intent again = new Intent(started);
        controller.newIntent(again);
        // assertSame checks that the exact intent object given to newIntent reaches the page.
        assertSame(again, page.getIntent());

        // Binding is non-null while the activity lives, so the null after destroy shows destroy
        // released it.
        assertNotNull(page.binding);
        controller.stop();
        assertEquals(ActivityStatus.Stoped, page.status);
        controller.destroy();
        assertNull(page.binding);
    }
}
