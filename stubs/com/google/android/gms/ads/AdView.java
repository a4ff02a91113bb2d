package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view (the ad service is not rebuilt): a plain view that can be
 * placed in a layout and keeps the last request it was asked to load. It shows no ad.
 */
public class AdView extends View {
    public AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the SDK's view, no check that ad size and unit id are set.
     */
    public void loadAd(AdRequest request) {
        this.request = request;
    }
}
