// Stand-in for the Facebook Audience Network ad service, which serves no ad here: the AdChoices
// badge, empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context, NativeAd nativeAd) {
        // Stays empty, where the SDK's view draws the AdChoices icon.
        super(context);
    }
}
