/*
 * Checks the local user-record store. A saved record can be found by its id, and the two counter
 * methods raise fields of the current user's row. A second save of the same id updates the row,
 * and a field passed as -1 keeps its stored value. The test also checks that a timestamp beyond
 * the int range survives and that the record reaches the in-memory singleton cache.
 */
package app.bootstrap.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.base.AppContext;
import app.core.base.util.BaseTable;
import app.holder.AppSingleton;
import app.media.item.MediaItem;
import app.session.UserSession;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

    @Before
    public void setUp() {
        AppContext.getInstance().context = RuntimeEnvironment.getApplication();
        // Clearing the static database handle makes the store open its table again on this test's
        // application context.
        BaseTable.database = null;
        // The counters act on the current user's row, so the session uid must match the saved
        // record's id.
        UserSession.userId = 42L;
    }

    @Test
    public void savedUserIsFoundByItsIdAndItsCountersCount() {
        MediaItem user = new MediaItem();
        user.userId = 42L;
        user.name = "Asha";
        assertTrue(RecordStore.saveRecord(user));
        // Two withdraw increments leave rank at 2, and one deposit increment leaves depositCount
        // at 1; these are the values read back below.
        assertTrue(RecordStore.incrementWithdrawCount());
        assertTrue(RecordStore.incrementWithdrawCount());
        assertTrue(RecordStore.incrementDepositCount());

        // saved again with the deposit count unset (-1): the row is updated and keeps its count
        MediaItem again = new MediaItem();
        again.userId = 42L;
        again.name = "Ravi";
        again.depositCount = -1;
        again.rank = -1;
        again.regTime = 2200000000L; // registered in 2039: past the int range
        assertTrue(RecordStore.saveRecord(again));

        MediaItem found = RecordStore.findRecordById(42L);
        assertEquals("Ravi", found.name);
        // Rank was passed as -1 on the second save, so the counted value of 2 stays.
        assertEquals(2, found.rank);
        assertEquals(1, found.depositCount);
        assertEquals(2200000000L, found.regTime);
        // An id with no row gives null rather than an empty record.
        assertNull(RecordStore.findRecordById(43L));
        // Passing false reads from the in-memory cache, which the save also updated.
        assertEquals("Ravi", AppSingleton.getInstance().get(42L, false).name);
    }
}
