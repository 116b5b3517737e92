/*
 * Stacks grouped setting rows in a TableLayout that both constructors set to vertical orientation.
 */
package com.app.client.ui.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

/*
 * 描述： 分组设置列表
 */

public class BigSettingListView extends TableLayout {
    public BigSettingListView(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
    }

    public BigSettingListView(Context context, AttributeSet set) {
        super(context, set);
        this.setOrientation(VERTICAL);
    }
}
