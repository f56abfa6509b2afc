// Stand-in for the AdMob SDK's banner view: reaches no network; a load reports loaded on the main
// looper and shows a plain labelled block.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The callback goes to the listener set by the time the load completes. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setText("AdMob ad");
                setTextColor(Color.WHITE);
                setBackgroundColor(Color.rgb(0x34, 0x6e, 0xd8));
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Empty here; the AdMob AdView pauses its ad processing, and resume() restarts it.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
