/*
 * Static helpers that each build a bare Intent with no target component and fill it with extras
 * under fixed key names. Readers must use the same keys and types: "index" and "type" are ints,
 * while "uid" and "id" are longs and need getLongExtra.
 */
package app.ui.screen;

import android.content.Intent;

import java.util.ArrayList;

public class IntentBuilder {

    /**
     * 创建包含URL列表和索引的Intent
     */
    public static Intent buildUrlsIntent(ArrayList<String> urlsArrayList, int index, long uid) {
        Intent intent = new Intent();
        // The list is stored under "urls", next to the int "index" and the long "uid".
        intent.putStringArrayListExtra("urls", urlsArrayList);
        intent.putExtra("index", index);
        intent.putExtra("uid", uid);
        return intent;
    }

    /**
     * 创建包含内容的Intent
     */
    public static Intent buildContentIntent(String urlTitle, String url, String urlContent) {
        Intent intent = new Intent();
        // "nofince" is always 0 here. The strings go under "urlTitle", "url" and the all-lowercase
        // "urlcontent", so readers must match that casing exactly.
        intent.putExtra("nofince", 0);
        intent.putExtra("urlTitle", urlTitle);
        intent.putExtra("url", url);
        intent.putExtra("urlcontent", urlContent);
        return intent;
    }

    /**
     * Same as buildUrlsIntent, but it also adds the long "id" and the int "type".
     */
    public static Intent buildTypedIntent(ArrayList<String> urlsArrayList, int index, long id, int type, long uid) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("urls", urlsArrayList);
        intent.putExtra("index", index);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("uid", uid);
        return intent;
    }

    /**
     * 创建通用Intent(String类型)
     */
    public static Intent buildUrlIntent(String url, String title) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        // The title goes under "title", not the "urlTitle" key used by buildContentIntent.
        intent.putExtra("title", title);
        return intent;
    }

    /**
     * 创建通用Intent(String类型)
     */
    public static Intent buildDataIntent(String  data) {
        Intent intent = new Intent();
        intent.putExtra("data", data);
        return intent;
    }

    /**
     * 创建包含nofince的Intent
     */
    public static Intent buildNoFinceIntent(int nofince) {
        Intent intent = new Intent();
        intent.putExtra("nofince", nofince);
        return intent;
    }
    
    /**
     * 创建包含type的Intent
     */
    public static Intent buildTypeIntent(int type) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        return intent;
    }
}
