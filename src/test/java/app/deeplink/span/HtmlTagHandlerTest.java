/*
 * Checks HtmlTagHandler on text with two scheme-named tags. The tags are removed from the shown
 * text and each becomes a LinkSpan with a colour span. The view gets a link movement method, and a
 * click follows the tag's link. The second test gives the handler a list of clickable tags and a
 * listener. Only those tags reach the listener, and the others still run their default action.
 */
package app.deeplink.span;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.app.client.R;
import com.brasaNex.core.tools.TextTagContext.ServerTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.base.AppContext;
import app.ui.face.FaceUtils;
import app.ui.util.ResourceUtils;

@RunWith(RobolectricTestRunner.class)
public class HtmlTagHandlerTest {
    /**
     * Two tags: the first carries an encoded browser link and its own green colour, and the second
     * carries only a tag name and no colour.
     */
    static final String TEXT = "Read <" + DeepLinkUtil.getSchemeName() + " link=\"open_browser?url=https%3A%2F%2Fexample.com%2Frules\" color=\"#00FF00\">"
            + "the rules</" + DeepLinkUtil.getSchemeName() + "> or <" + DeepLinkUtil.getSchemeName()
            + " link=\"open_main_me\">your account</" + DeepLinkUtil.getSchemeName() + ">";
    Activity activity;
    TextView view;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TextView(activity);
    }

    /**
     * Returns the visible text a span covers, using its start and end offsets.
     */
    static String spanText(Spanned text, Object span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void linkTagsBecomeClickableSpansThatOpenTheirLinks() {
        // The face key comes from the default face type with index 0; the handler turns the tags
        // into spans while the text is set.
        FaceUtils.setFaceText(FaceUtils.faceKey(com.app.client.tools.face.FaceType.DefaultFace, 0), view, TEXT, null,
                new HtmlTagHandler(activity));

        Spanned text = (Spanned) view.getText();
        assertEquals("Read the rules or your account", text.toString());
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        // Index 0 is taken as the first tag and index 1 as the second, which the text checks below
        // confirm.
        LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
        assertEquals("the rules", spanText(text, links[0]));
        assertEquals(ServerTag.open_main_me, links[1].serverTag);
        // the colour a tag names; a tag naming none gets the link colour, not the tag before's
        ForegroundColorSpan[] colours = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(Color.GREEN, colours[0].getForegroundColor());
        assertEquals(ResourceUtils.getColor(R.color.loss_red_trade), colours[1].getForegroundColor());

        // The handler's activity starts the VIEW intent, so it is read from that activity's shadow
        // with the URL decoded.
        links[0].onClick(view);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/rules", opened.getDataString());
    }

    @Test
    public void onlyTheTagsNamedClickableGoToTheListener() {
        HtmlTagHandler handler = new HtmlTagHandler(activity);
        List<ServerTag> heard = new ArrayList<>();
        // Receives each click on a tag listed in clickableTags, with the tag that was clicked.
        handler.listener = (tag, uiThread, extras) -> heard.add(tag);
        // A mutable list, so the handler can be given and check its contents.
        handler.clickableTags = new ArrayList<>(Arrays.asList(ServerTag.open_main_me));
        // The literal key is the same face key used in the first test.
        FaceUtils.setFaceText("default0", view, TEXT, null, handler);
        Spanned text = (Spanned) view.getText();
        LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);

        links[1].onClick(view);
        assertEquals(Arrays.asList(ServerTag.open_main_me), heard);
        // The browser tag is not listed, so the listener count stays 1 and the click falls back to
        // starting the browser intent.
        links[0].onClick(view);
        assertEquals(1, heard.size());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
