// Stand-in for the ad SDK's banner view: a plain empty View, as the ad service is not rebuilt here.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    /**
     * Ignores the size and publisher ID that the SDK view uses.
     */
    public AdView(Activity activity, AdSize size, String publisherId) {
        super(activity);
    }

    /** No ad service here, so nothing is loaded. */
    public void loadAd(AdRequest request) {
    }
}
