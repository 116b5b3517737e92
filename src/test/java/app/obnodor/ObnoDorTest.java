/*
 * Checks that ObnoDor.bindToken schedules a push token upload only when the token changes. setUp
 * signs in, finds the server account and replaces TaskManager.instance with one that only collects
 * tasks, so the test runs each one itself with execute. tearDown sets the instance back to null.
 */
package app.obnodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.account.login.LoginActionsTest;
import app.server.LocalServers;
import app.server.ServerState;
import app.task.BaseTask;
import app.task.TaskManager;
import app.update.retry.UserPushUpdateTask;

@RunWith(RobolectricTestRunner.class)
public class ObnoDorTest {
    @Rule
    public LocalServers servers = new LocalServers();
    ServerState.Account account;
    /** The tasks scheduled on TaskManager, run here one by one instead of on its pool. */
    List<BaseTask> scheduled = new ArrayList<>();

    @Before
    public void setUp() {
        LoginActionsTest.signIn("g-1");
        // This is the account the sign-in created on the server; its pushToken shows what the
        // upload delivered.
        account = servers.server.state.byName.get("oagole:g-1");
        TaskManager.instance = new TaskManager() {
            @Override
            public void addTask(BaseTask task) {
                scheduled.add(task);
            }
        };
    }

    @After
    public void tearDown() {
        // Clearing the static instance keeps the collecting manager from leaking into other tests.
        TaskManager.instance = null;
    }

    @Test
    public void newTokenIsUploadedAndTheSameOneAgainIsNot() {
        ObnoDor.bindToken(true, "1#tokenA");
        assertEquals(1, scheduled.size());
        assertTrue(scheduled.get(0) instanceof UserPushUpdateTask);
        scheduled.remove(0).execute();
        assertEquals("1#tokenA", account.pushToken);

        // Binding the same token again schedules nothing; a different token then schedules one
        // upload again.
        ObnoDor.bindToken(true, "1#tokenA");
        assertEquals(0, scheduled.size());

        ObnoDor.bindToken(true, "1#tokenB");
        assertEquals(1, scheduled.size());
        scheduled.remove(0).execute();
        assertEquals("1#tokenB", account.pushToken);
    }
}
