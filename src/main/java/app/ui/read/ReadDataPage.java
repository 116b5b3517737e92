package app.ui.read;

import com.app.client.R;
import android.view.View;
import android.widget.TextView;

import com.app.client.ui.widget.ContentWebVew;
import com.brasaNex.core.uiBase.activity.BaseActivity;

import app.ui.screen.ActivityPresenter;
import app.util.StringUtils;

/**
 * The read page (VReadData): the web page of the "url" extra, titled by "urlTitle", in a
 * ContentWebVew, whose overlay shows the loading, the error, or "no data" when no url was given.
 */
public class ReadDataPage extends ActivityPresenter {

    public ContentWebVew contentView;

    public ReadDataPage(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void applyParams(Object param) {
        // The layout is inflated here, so the views exist only once applyParams has run.
        inflateLayout(R.layout.page_read_data);
        TextView titleView = findView(R.id.read_title);
        // A missing urlTitle leaves the title empty.
        titleView.setText(getIntent().getStringExtra("urlTitle"));
        findView(R.id.read_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity2().finish();
            }
        });
        contentView = findView(R.id.read_content);
        String url = getIntent().getStringExtra("url");
        if (StringUtils.isEmpty(url)) {
            // Type 2 is the overlay's no-data state; no page is loaded.
            contentView.emptyLayout.setEmptyType(2, true);
        } else {
            contentView.loadUrl(url);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The web view is torn down after the page's own destroy has run.
        contentView.destroyWebView();
    }
}
