/*
 * A clickable text span that carries a parsed deep link. parseUrl fills serverTag, uri and extras,
 * and a click either hands these to the listener given to setListener or opens the link through
 * DeepLinkUtil.open. The span draws in the paint's link colour and, by default, without an
 * underline.
 */
package app.deeplink.span;

import android.content.Context;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brasaNex.core.tools.TextTagContext.ServerTag;

import app.event.ServerTagListener;

/**
 * 自定义URLSpan
 */
public class LinkSpan extends ClickableSpan {

    public Context context = null;
    public ServerTag serverTag = ServerTag.NONE;
    public Uri uri = null;
    public Object extras = null;
    public boolean keepTaskStack = false;
    public boolean noUnderline = true;
    public ServerTagListener listener = null;

    public LinkSpan(Context context) {
        this.context = context;
    }

    public void setListener(boolean keepTaskStack, ServerTagListener listener) {
        this.keepTaskStack = keepTaskStack;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onServerTag(this.serverTag, this.keepTaskStack, this.extras);
        } else {
            DeepLinkUtil.open(this.context, this.serverTag, this.extras);
        }

    }

    /**
     * A bare value such as "open_help?url=x" first gets the scheme prefix, so its first segment
     * becomes the host and therefore the tag. extras is null when there is no query. Returns false
     * only if parsing throws, and then resets the tag to NONE.
     */
    public boolean parseUrl(String url) {
        try {
            if (!DeepLinkUtil.isDeepLink(url)) {
                url = DeepLinkUtil.getSchemePrefix() + url;
            }
            uri = Uri.parse(url);
            this.serverTag = DeepLinkUtil.toServerTag(uri.getHost());
            this.extras = DeepLinkUtil.buildExtrasIntent(uri);
            return true;
        } catch (Exception e) {
            this.serverTag = ServerTag.NONE;
        }
        return false;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(ds.linkColor);
        if(noUnderline){
            ds.setUnderlineText(false);
        }
    }

    public void consumeText(CharSequence text) {

    }
}
