// Stand-in for the Xiaomi ad SDK's banner: a placeholder view in the container that the load was given.
package com.xiaomi.ad.mediation.bannermimo;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class MMBannerAd {
    private final ViewGroup container;
    private TextView view;

    public interface AdBannerActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int code, String message);
    }

    MMBannerAd(ViewGroup container) {
        this.container = container;
    }

    public void show(AdBannerActionListener listener) {
        view = new TextView(container.getContext());
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(255, 103, 0));
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, 150);
        listener.onAdShow();
    }

    public void destroy() {
        container.removeView(view);
    }
}
