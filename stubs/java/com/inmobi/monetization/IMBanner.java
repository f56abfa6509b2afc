// Stand-in for the InMobi SDK's banner: reaches no network; a load reports success on the main
// looper and shows a plain labelled block.
package com.inmobi.monetization;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.inmobi.commons.AnimationType;

public class IMBanner extends TextView {

    private IMBannerListener listener;

    public IMBanner(Context context, String appId, int slotSize) {
        super(context);
    }

    /**
     * Ignored here, whereas InMobi's setter changes the banner's app id.
     */
    public void setAppId(String appId) {
    }

    public void setAnimationType(AnimationType type) {
    }

    public void setIMBannerListener(IMBannerListener listener) {
        this.listener = listener;
    }

    public void loadBanner() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setText("InMobi ad");
                setTextColor(Color.BLACK);
                setBackgroundColor(Color.rgb(0x4c, 0xaf, 0x50));
                if (listener != null) {
                    listener.onBannerRequestSucceeded(IMBanner.this);
                }
            }
        });
    }
}
