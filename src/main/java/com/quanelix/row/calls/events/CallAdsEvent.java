/*
 * Wraps one NativeAd so that it can be passed along as an event object.
 */
package com.quanelix.row.calls.events;

import com.facebook.ads.NativeAd;

public class CallAdsEvent {
    public NativeAd nativeAd;

    public CallAdsEvent(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
