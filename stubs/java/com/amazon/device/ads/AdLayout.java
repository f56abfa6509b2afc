// Stand-in for the Amazon ads SDK's banner: reaches no network; a load reports loaded on the main
// looper and shows a plain labelled block.
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdLayout extends TextView implements Ad {

    private DefaultAdListener listener;

    /**
     * The size is ignored here, unlike the Amazon AdLayout, which requests a banner of that size.
     */
    public AdLayout(Context context, AdSize size) {
        super(context);
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setText("Amazon ad");
                setTextColor(Color.BLACK);
                setBackgroundColor(Color.rgb(0xff, 0x99, 0x00));
                if (listener != null) {
                    listener.onAdLoaded(AdLayout.this, new AdProperties());
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
