/*
 * Checks that a message set after replacing the content view still shows, as the first child of
 * the content layout.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.base.AppContext;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    @Test
    public void aMessageSetAfterOtherContentIsShown() {
        AppContext.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessage("First");
        // Replaces the content between the two messages; the message set afterwards must still
        // land in contentLayout.
        dialog.setContentView(new View(activity));
        dialog.setMessage("Second");
        dialog.show();
        assertEquals("Second", ((TextView) dialog.contentLayout.getChildAt(0)).getText().toString());
    }
}
