package app.bootstrap.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.base.AppContext;
import app.media.item.KycStatus;
import app.session.UserSession;
import app.verify.AuthResult;

@RunWith(RobolectricTestRunner.class)
public class LoginTrackerTest {

    @Before
    public void setUp() {
        AppContext.getInstance().context = RuntimeEnvironment.getApplication();
        UserSession.userId = 7L;
    }

    @After
    public void tearDown() {
        UserSession.userId = 0L;
    }

    @Test
    public void kycStateIsKeptPerUserAndAPushReplacesOnlyTheStatuses() {
        AuthResult bank = new AuthResult();
        bank.message = "001122334455";
        bank.reason = "IFSC0001";
        bank.code = "State Bank";
        LoginTracker.trackAuthState(2, bank);

        KycStatus pushed = new KycStatus();
        pushed.applyResponse(JSON.parseObject("{\"idCardStatus\":1,\"paytmAuthStatus\":2}"));
        LoginTracker.trackKycStatus(pushed);

        KycStatus stored = LoginTracker.loadKycStatus(7L);
        assertEquals("001122334455", stored.passportNumber);
        assertEquals("IFSC0001", stored.voterId);
        assertEquals("State Bank", stored.docNumber);
        assertEquals(1, stored.primaryIdStatus);
        assertEquals(2, stored.paytmStatus);
        assertNull(LoginTracker.loadKycStatus(8L));
    }
}
