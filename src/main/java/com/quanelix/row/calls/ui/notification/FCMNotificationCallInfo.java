/*
 * Shows a summary of the last call (cost, duration, balance, called number and a flash message)
 * under a native ad. Both arrive as sticky EventBus events. The activity registers for them in
 * onStart and unregisters in onStop, and each handler removes its event from the sticky store once
 * it has been handled. onResume also starts loading a fresh ad, and onAdLoaded binds it through
 * bindNativeAd when it is still the current one. Destroying the screen releases the ad, opens Home
 * and clears AppConfig's rate and message.
 */
package com.quanelix.row.calls.ui.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.events.CallAdsEvent;
import com.quanelix.row.calls.events.CallCostEvent;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.ui.home.Home;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FCMNotificationCallInfo extends Activity implements AdListener {

    TextView costDurationText, balanceText, calledNumberText, flashMessageText;
    Button okButton;

    /**
     * Holds the ad currently in use, which comes either from a CallAdsEvent or from onResume; it
     * is destroyed before replacement in onResume and again in onDestroy.
     */
    private NativeAd nativeAd;

    ///AD
    private AdChoicesView adView;
    private LinearLayout nativeAdContainer;
    private RelativeLayout adContainerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcm_notification_callinfo);

        costDurationText= (TextView) findViewById(R.id.txtCostDuration);
        balanceText= (TextView) findViewById(R.id.txtBalance);
        calledNumberText= (TextView) findViewById(R.id.txtCalledNumber);
        flashMessageText= (TextView) findViewById(R.id.txtFlashMessage);
        okButton= (Button) findViewById(R.id.btnOK);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Tear down the native ad: unregister its view and its receivers
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // Leaving this screen opens Home. The shared AppConfig rate and message are reset to 0.0
        // and an empty string, so later readers do not see this call's values.
        startActivity(new Intent(FCMNotificationCallInfo.this, Home.class));
        AppConfig.rate = 0.0;
        AppConfig.message = "";
        finish();
        super.onDestroy();
    }

    /**
     * Being sticky, an event posted before registration is still delivered when onStart registers.
     * It arrives on the main thread, so the views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CallAdsEvent event){
        if (event != null) {
            // A null ad inside the event clears the current reference and binds nothing.
            nativeAd = event.nativeAd;

            if (nativeAd != null)
                bindNativeAd();

        }
        // Removing the sticky copy stops the same event from being delivered again at the next
        // onStart.
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Inflates one ad_unit into native_ad_container and fills it from nativeAd. Each call replaces
     * the previous unit, so one ad shows, with its own AdChoicesView.
     */
    private void bindNativeAd() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // attachToRoot is false so the unit takes the container's layout params, but it is only
        // added after the old views are cleared.
        adContainerView = (RelativeLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adContainerView);

        adView = new AdChoicesView(FCMNotificationCallInfo.this, nativeAd);

        // Index 0 makes the AdChoices view the first child of the inflated unit.
        adContainerView.addView(adView, 0);

        ImageView adIcon = (ImageView) adContainerView.findViewById(R.id.native_ad_icon);
        TextView adTitle = (TextView) adContainerView.findViewById(R.id.native_ad_title);
        TextView adBody = (TextView) adContainerView.findViewById(R.id.native_ad_body);
        MediaView adMedia = (MediaView) adContainerView.findViewById(R.id.native_ad_media);
        adMedia.setListener(new MediaViewListener() {
        });
        adMedia.setAutoplay(AdSettings.isVideoAutoplay());
        adMedia.setAutoplayOnMobile(AdSettings.isVideoAutoplayOnMobile());
        TextView adSocialContext = (TextView) adContainerView.findViewById(R.id.native_ad_social_context);
        Button adCallToAction = (Button) adContainerView.findViewById(R.id.native_ad_call_to_action);
        adSocialContext.setText(nativeAd.getAdSocialContext());
        adCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        adCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        adTitle.setText(nativeAd.getAdTitle());
        adBody.setText(nativeAd.getAdBody());
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
        adMedia.setNativeAd(nativeAd);
        // The whole unit is registered, so a click anywhere on it counts as an ad interaction.
        nativeAd.registerViewForInteraction(adContainerView);

        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.getId();
                }

                // Returning false leaves the touch unconsumed, so the ad's own click handling
                // still runs.
                return false;
            }
        };

        nativeAd.setOnTouchListener(onTouchListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CallCostEvent event){
        if (event != null) {
            String costTextStr = "";

            try{
                // The pattern keeps at most four decimals and drops trailing zeros; for example
                // 1.5 gives "1.5", 2.0 gives "2" and 0.123456 gives "0.1235".
                DecimalFormat df = new DecimalFormat("#.####");
                costTextStr = df.format(event.cost);

            }catch (Exception ex){
                // The fallback uses the cost's default string form, unrounded.
                costTextStr = event.cost+"";
            }

            // For example, cost 0.25 and duration 3 give "Last Call cost: 0.25" and "Duration: 3
            // min" on two lines.
            costDurationText.setText("Last Call cost: "+costTextStr+"\nDuration: "+event.duration+" min");
            balanceText.setText("Balance: "+event.balance);
            calledNumberText.setText("Called: "+event.calledNumber);
            flashMessageText.setText(event.flashMessage);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh NativeAd is made on every resume, replacing any ad received by event; the
        // replaced ad is destroyed. The identity check in onAdLoaded below ignores results for an
        // ad replaced this way.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // The load result comes back through this activity's AdListener methods, onAdLoaded or
        // onError.
        nativeAd = new NativeAd(FCMNotificationCallInfo.this, "YOUR_FACEBOOK_PLACEMENT_ID");
        nativeAd.setAdListener(this);
        // MediaCacheFlag.ALL asks the SDK to cache the ad's images and media as part of the load.
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }


    /**
     * Registers for the sticky events here, so pending ones are delivered on every start. The
     * isRegistered check prevents double subscription.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Registering delivers any pending sticky events at once, after the views were set up in
        // onCreate.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Events posted while the screen is stopped stay sticky and are delivered at the next
        // start.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
    @Override
    public final void onAdLoaded(Ad ad) {
        // The check matters when nativeAd has since been set from a CallAdsEvent: a late load
        // result for a different ad is then skipped, not bound over the current one.
        if (nativeAd != null && nativeAd == ad) {
            bindNativeAd();
        }
    }

    /**
     * Load failures are ignored, so the container keeps whatever was bound before, or stays empty.
     */
    @Override
    public final void onError(Ad ad, AdError adError) {
    }
}
