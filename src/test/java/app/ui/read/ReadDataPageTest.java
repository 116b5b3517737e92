/*
 * Opens the read-data screen with a title and URL and follows its WebView through loading. The URL
 * is loaded and the title shown, and the web view stays hidden until onPageFinished, when the
 * empty overlay goes and the web view appears. The test then replays a failed link load followed
 * by a return to the page, and checks that JavaScript is evaluated again afterwards.
 */
package app.ui.read;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.client.R;
import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.EntityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.ui.Screens;
import app.ui.screen.IntentBuilder;

@RunWith(RobolectricTestRunner.class)
public class ReadDataPageTest {

    @Test
    public void readPageLoadsTheUrlItWasGiven() {
        String url = "https://example.com/rules.html";
        EntityActivity activity = Screens.open(ViewType.VReadData, IntentBuilder.buildContentIntent("Rules", url, null));
        ReadDataPage page = (ReadDataPage) activity.MainView;

        // getLastLoadedUrl comes from the WebView shadow, so this checks the exact string passed
        // to loadUrl.
        assertEquals(url, shadowOf(page.contentView.webView).getLastLoadedUrl());
        assertEquals("Rules", ((TextView) activity.findViewById(R.id.read_title)).getText().toString());
        // the overlay shows until the page has loaded
        assertEquals(View.GONE, page.contentView.webView.getVisibility());
        // Robolectric's WebView loads nothing, so the registered client's onPageFinished is called
        // by hand to finish the load.
        shadowOf(page.contentView.webView).getWebViewClient().onPageFinished(page.contentView.webView, url);
        assertEquals(View.GONE, page.contentView.emptyLayout.getVisibility());
        assertEquals(View.VISIBLE, page.contentView.webView.getVisibility());

        // a link in the page fails to load; back on the page, its images are asked for again
        WebView web = page.contentView.webView;
        // Half a second of main-looper time lets the JavaScript evaluated after the first load
        // run, so its callback is captured as the baseline.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        ValueCallback<String> asked = shadowOf(web).getLastEvaluatedJavascriptCallback();
        String gone = "https://example.com/gone.html";
        // Started, error and finished for the missing page, in the order a WebView reports them.
        shadowOf(web).getWebViewClient().onPageStarted(web, gone, null);
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", gone);
        shadowOf(web).getWebViewClient().onPageFinished(web, gone);
        // Returning to the original URL runs the same finish handling as the first load.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // assertNotSame compares identity, so a different callback object shows evaluateJavascript
        // ran again after the return.
        assertNotSame(asked, shadowOf(web).getLastEvaluatedJavascriptCallback());
    }
}
