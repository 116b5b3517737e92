/*
 * Runs the empty prepare step, then clears the image loader's in-memory cache using the
 * application context.
 */
package app.bootstrap;

import app.core.base.AppContext;
import app.imageloader.GlideImageLoader;

public class AppInitializer {

    public static void initialize() {
        prepare();
        GlideImageLoader.clearMemoryCache(AppContext.getContext());
    }

    public static void prepare() {
    }
}
