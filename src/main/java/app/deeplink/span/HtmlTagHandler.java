/*
 * Lets Html.fromHtml turn custom tags named after the deep-link scheme into clickable, coloured
 * text. handleTag notes the output length at the opening tag. At the closing tag it covers the
 * text in between with a LinkSpan, built from the tag's "link" attribute, and with a
 * ForegroundColorSpan. Attributes are pulled out of the parser by reflection into a shared map
 * that readAttributes fills and getAttribute reads. Callers set listener, clickableTags and
 * per-tag colours before parsing to decide which links report clicks to them and how each link is
 * tinted.
 */
package app.deeplink.span;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.app.client.R;
import com.brasaNex.core.tools.TextTagContext.ServerTag;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.XMLReader;

import app.event.ServerTagListener;
import app.ui.util.ColorParser;
import app.ui.util.ResourceUtils;
import app.util.StringUtils;

/**
 * Html 自定义的标记处理
 *
 */
public class HtmlTagHandler implements Html.TagHandler {

    /**
     * Output offset noted at the opening tag and read back at the closing one.
     */
    public int spanStart = 0;
    public int spanEnd = 0;
    /**
     * -1 means not loaded yet; the first closing tag loads it from a colour resource.
     */
    public int defaultColor = -1;
    public Context context = null;
    public HashMap<String, String> attributes = new HashMap<String, String>();
    public ServerTagListener listener = null;
    public HashMap<ServerTag, Integer> tagColors = null;
    /**
     * Untyped list of ServerTag values whose spans call listener instead of opening themselves;
     * null means no span does.
     */
    public ArrayList clickableTags = null;


    public HtmlTagHandler(Context context) {
        this.context = context;
    }

    /**
     * Reads the parser's private element fields by reflection. The attribute array keeps five
     * slots per attribute, with the name at offset 1 and the value at offset 4, so two attributes
     * have their names at 1 and 6. Any failure, such as a parser without these fields, is
     * swallowed and leaves the map as it was.
     */
    public final void readAttributes(XMLReader xmlReader) {
        try {
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);
            for (int i = 0; i < len; i++) {
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase(DeepLinkUtil.getSchemeName())) {
            if (opening) {
                // The map is cleared only on the opening tag, so attributes read there are still
                // present when the closing tag builds the span.
                attributes.clear();
            }
            readAttributes(xmlReader);
            if (opening) {
                spanStart = output.length();
            } else {
                spanEnd = output.length();
                // The span covers exactly the text emitted between the two tags; an empty element
                // gives an empty range.
                CharSequence spanText = output.subSequence(spanStart, spanEnd);
                LinkSpan linkspan = this.createLinkSpan(getAttribute("link"));
                linkspan.consumeText(spanText);
                output.setSpan(linkspan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (defaultColor == -1) {
                    // 默认颜色的资源ID
                    defaultColor = ResourceUtils.getColor(R.color.loss_red_trade);
                }
                // 优先使用按标记设置的颜色，其次使用标签的 color 属性
                int color = defaultColor;
                // getTagColor returns -1 when no colour is registered, and a color attribute that
                // fails to parse falls back to defaultColor.
                int tagcolor = this.getTagColor(linkspan.serverTag);
                if (tagcolor != -1) {
                    color = tagcolor;
                } else {
                    String textcolor = getAttribute("color");
                    if (!StringUtils.isEmpty(textcolor)) {
                        color = ColorParser.parseColor(textcolor, defaultColor);
                    }
                }

                output.setSpan(new ForegroundColorSpan(color), this.spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public final String getAttribute(String name) {
        if (attributes.containsKey(name)) {
            return attributes.get(name);
        } else {
            return "";
        }
    }

    /**
     * The listener is attached only when listener and clickableTags are both set and the link's
     * tag is in the list, and always with keepTaskStack false. Every other span opens its link
     * through DeepLinkUtil when clicked.
     */
    public LinkSpan createLinkSpan(String url) {
        LinkSpan ls = new LinkSpan(context);
        ls.parseUrl(url);
        if (listener != null) {
            if (clickableTags != null && clickableTags.contains(ls.serverTag)) {
                ls.setListener(false, listener);
            }
        }
        return ls;
    }

    /**
     * -1 is the remove marker, so opaque white, whose int value is also -1, cannot be stored as a
     * tag colour.
     */
    public void setTagColor(ServerTag tag, int color) {
        if (tagColors == null) {
            tagColors = new HashMap<ServerTag, Integer>();
        }
        if (color == -1) {
            tagColors.remove(tag);
        } else {
            tagColors.put(tag, color);
        }
    }

    public final int getTagColor(ServerTag tag) {
        if (tagColors == null) {
            return -1;
        }
        return (tagColors.containsKey(tag) == true) ? tagColors.get(tag) : -1;
    }

}
