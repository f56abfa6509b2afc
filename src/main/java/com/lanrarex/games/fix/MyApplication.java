/*
 * Initialises the process-wide image loader when the application starts, before any screen runs,
 * and makes the shared caching options its defaults.
 */
package com.lanrarex.games.fix;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    /** The display options every screen passes to ImageLoader: memory and disk caching on. */
    public static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    @Override
    public void onCreate() {
        super.onCreate();
        // Every later ImageLoader.getInstance() call in the screens gets back this configured
        // loader.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(OPTIONS).build());
    }
}
