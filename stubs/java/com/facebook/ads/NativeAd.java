// Stand-in for the Facebook Audience Network ad service, which serves no ad here: loading always
// ends in onError with AdError.NO_FILL, so the ad has no title, body, icon or call to action.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        NONE, ICON, IMAGE, VIDEO, ALL
    }

    public static class Image {
        private Image() {
        }
    }

    private AdListener adListener;
    private View registeredView;
    private View.OnTouchListener touchListener;

    /**
     * The context and placement ID are ignored, so every placement loads the same way.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(MediaCacheFlag flag) {
        if (adListener != null) {
            // onError runs inside loadAd on the caller's thread, while the SDK reports the result
            // later.
            adListener.onError(this, AdError.NO_FILL);
        }
    }

    /**
     * Only the touch listener reaches the view, while the SDK also turns clicks into ad clicks and
     * counts impressions.
     */
    public void registerViewForInteraction(View view) {
        unregisterView();
        registeredView = view;
        if (touchListener != null) {
            view.setOnTouchListener(touchListener);
        }
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
        if (registeredView != null) {
            registeredView.setOnTouchListener(listener);
        }
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnTouchListener(null);
            registeredView = null;
        }
    }

    public void destroy() {
        unregisterView();
        adListener = null;
        touchListener = null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public Image getAdIcon() {
        return null;
    }

    /** With no ad there is no image: the view is left empty. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(null);
    }
}
