// Stand-in for the Facebook Audience Network ad service, which serves no ad here: load results.
package com.facebook.ads;

/**
 * Lacks the SDK's onAdClicked and onLoggingImpression.
 */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);
}
