/*
 * Stand-in for the ad SDK's ad size (the ad service is not rebuilt here): only the standard
 * banner size that the app asks for.
 */
package com.google.ads;

public final class AdSize {
    /** The standard banner, 320 x 50 dp. */
    public static final AdSize BANNER = new AdSize(50);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    /** Height in dp. */
    public int getHeight() {
        return heightDp;
    }
}
