/*
 * Appends each png name, without its four-character extension, to the caller's list in the order
 * the asset manager lists them. Other files are skipped, and a listing failure adds nothing.
 */
package app.ui.face;

import java.util.ArrayList;

import app.core.base.AppContext;

/**
 * 默认表情的名称: assets/emoji 下每个 png 的文件名
 */
public class FaceNames {

    public static void fillNames(ArrayList<String> names) {
        try {
            String[] files = AppContext.getContext().getAssets().list("emoji");
            for (String file : files) {
                if (file.endsWith(".png")) {
                    names.add(file.substring(0, file.length() - 4));
                }
            }
        } catch (Exception e) {
        }
    }
}
