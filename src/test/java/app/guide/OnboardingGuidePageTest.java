/*
 * Walks the onboarding guide screen from its first tip to its finish button. It opens the VGuide
 * screen and drains the main looper, then checks where the mask view sits in the root layout and
 * what the bubble says. It then clicks next seven times, taps the action row and finally the OK
 * button, and expects the activity to finish.
 */
package app.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.app.client.R;
import com.app.client.ui.widget.GuideView;
import com.app.client.ui.widget.TipsBubbleLayout;
import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.EntityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.Screens;

@RunWith(RobolectricTestRunner.class)
public class OnboardingGuidePageTest {

    /**
     * Resource strings may contain markup tags; removing every <...> makes them comparable with
     * the plain text the bubble shows.
     */
    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id).replaceAll("<[^>]*>", "");
    }

    @Test
    public void guideMasksThePageAndStepsToItsFinishButton() {
        EntityActivity activity = Screens.open(ViewType.VGuide, null);
        // The guide sets itself up through posted work, so the looper is idled before any view is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = activity.findViewById(R.id.root_layout);
        TipsBubbleLayout bubble = activity.findViewById(R.id.bubble_tips);
        // the mask goes over the page's first five views, under the mascot, bubble and buttons
        assertTrue(root.getChildAt(5) instanceof GuideView);
        assertEquals(text(R.string.guide_dialog_7), bubble.textView.getText().toString());

        // Steps 2 to 8 inclusive give seven clicks of next, after which the hint row is gone and
        // the action row is used instead.
        for (int step = 2; step <= 8; step++) {
            activity.findViewById(R.id.btn_next).performClick();
        }
        assertEquals(View.GONE, activity.findViewById(R.id.ll_hint).getVisibility());
        activity.findViewById(R.id.ll_action).performClick();
        assertEquals(text(R.string.guide_dialog_13), bubble.textView.getText().toString());
        View finish = activity.findViewById(R.id.btn_ok);
        assertEquals(View.VISIBLE, finish.getVisibility());
        finish.performClick();
        assertTrue(activity.isFinishing());
    }
}
