// Stand-in for the Facebook Audience Network SDK's banner: reaches no network; a load reports
// loaded on the main looper and shows a plain labelled block.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    private AdListener listener;

    /**
     * The placement id and size are ignored here; the Audience Network AdView loads an ad for that
     * placement.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setText("Facebook ad");
                setTextColor(Color.WHITE);
                setBackgroundColor(Color.rgb(0x3b, 0x59, 0x98));
                if (listener != null) {
                    listener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
