// Stand-in for Google Mobile Ads' banner view: a load answers later on the main looper and shows
// a plain placeholder banner; no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(new Runnable() {
            public void run() {
                TextView banner = new TextView(getContext());
                banner.setText("Ad");
                banner.setTextColor(Color.BLACK);
                banner.setBackgroundColor(Color.LTGRAY);
                banner.setPadding(140, 30, 140, 30);
                removeAllViews();
                addView(banner);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
