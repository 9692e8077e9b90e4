// Stand-in for the ad SDK's banner size: the ad service is not rebuilt here.
package com.google.ads;

public final class AdSize {
    /**
     * Carries no width or height here, unlike the SDK's BANNER, which is 320 by 50.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
