// Stand-in for the Flurry SDK's banner: reaches no network; a fetch reports fetched on the main
// looper, and displayAd() shows a plain labelled block in the given layout.
package com.flurry.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

public class FlurryAdBanner {

    private final Context context;

    private final ViewGroup layout;

    private FlurryAdBannerListener listener;

    public FlurryAdBanner(Context context, ViewGroup layout, String adSpace) {
        this.context = context;
        this.layout = layout;
    }

    public void setListener(FlurryAdBannerListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFetched(FlurryAdBanner.this);
                }
            }
        });
    }

    /**
     * Never calls onRendered here, unlike Flurry, which reports the rendered ad to the listener.
     */
    public void displayAd() {
        TextView block = new TextView(context);
        block.setText("Flurry ad");
        block.setTextColor(Color.WHITE);
        block.setBackgroundColor(Color.rgb(0x7b, 0x1f, 0xa2));
        layout.removeAllViews();
        layout.addView(block);
    }

    public void destroy() {
        listener = null;
        layout.removeAllViews();
    }
}
