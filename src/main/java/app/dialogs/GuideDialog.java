package app.dialogs;

import android.content.Context;

import com.brasaNex.core.uiBase.ViewType;

import app.config.AppConfig;
import app.ui.splash.PageRouter;

/**
 * The first-run trading guide: opens the guide page (VGuide) once and records that it was shown.
 */
public class GuideDialog {
    public Context context;

    public GuideDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // Cleared before the page opens, so the record holds even if the opening fails.
        AppConfig.clearGuideFirstOpen();
        PageRouter.open(ViewType.VGuide, context, null);
    }
}
