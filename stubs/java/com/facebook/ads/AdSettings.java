// Stand-in for the Facebook Audience Network ad service, which serves no ad here: no video plays.
package com.facebook.ads;

public final class AdSettings {

    private AdSettings() {
    }

    public static boolean isVideoAutoplay() {
        return false;
    }

    public static boolean isVideoAutoplayOnMobile() {
        return false;
    }
}
