package com.quanelix.row.calls.ui.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
import com.facebook.ads.d;
import com.facebook.ads.internal.a_2;
import com.facebook.ads.internal.o.c;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.SubscriberMethodFinder;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * Post-call summary screen. It shows cost, duration, balance, called number and a flash message
 * from sticky EventBus events, plus a native ad below them.
 */
public class FCMNotificationCallInfo extends Activity implements d {

    TextView costDurationText, balanceText, calledNumberText, flashMessageText;
    Button okButton;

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

    /**
     * Clears the ad state, then opens Home and resets the shared last-call values. Closing this
     * screen by any route, including OK, leads to Home.
     */
    @Override
    protected void onDestroy() {
        // Tear down the native ad: unregister its view and its receivers
        if (nativeAd != null) {
            nativeAd.a.s();
            c internalAd = nativeAd.a;
            if (internalAd.i != null) {
                c.b receiver = internalAd.i;
                if (receiver.a) {
                    // Failures here are ignored so the rest of the teardown still runs.
                    try {
                        LocalBroadcastManager.getInstance(c.p(internalAd)).unregisterReceiver(receiver);
                    } catch (Exception ex) {}
                }
                // Cleared whether or not unregistering succeeded, so a later pass skips this
                // block.
                internalAd.i = null;
            }
            if (internalAd.e != null) {
                a_2 screenStateTracker = internalAd.e;
                if (screenStateTracker.h) {
                    try {
                        screenStateTracker.b_3.unregisterReceiver(screenStateTracker.g_3);
                        // The flag is reset only when unregistering succeeds. A failure is logged
                        // and teardown continues.
                        screenStateTracker.h = false;
                    } catch (Exception ex) {
                        com.facebook.ads.internal.k.b.a(com.facebook.ads.internal.k.a_2.a(ex,
                                "Error unregistering screen state receiever"));
                    }
                }
                screenStateTracker.d();
                a_2.a(screenStateTracker.e_3);
                screenStateTracker.c_3.a();
                screenStateTracker.f_3 = null;
                screenStateTracker.d_3 = false;
                internalAd.e = null;
            }
        }
        startActivity(new Intent(FCMNotificationCallInfo.this, Home.class));
        // Zeroed on every dismissal, so the next summary never shows the previous call's figures.
        AppConfig.lastCallCost = 0.0;
        AppConfig.lastCallDuration = 0.0;
        finish();
        super.onDestroy();
    }

    /**
     * Sticky, so an event posted before this screen registers in onStart is still delivered.
     * Removing it afterwards stops the same ad arriving again on the next start. MAIN because it
     * touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CallAdsEvent event){
        if (event != null) {
            nativeAd = event.nativeAd;

            if (nativeAd != null)
                bindNativeAd();

        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Inflates one ad_unit into native_ad_container and fills it from nativeAd. Every call adds
     * another unit. Since adView is created only once, only the first unit gets the AdChoicesView.
     */
    private void bindNativeAd() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // attachToRoot is false so the unit's layout params resolve against the container; it is
        // then added explicitly.
        adContainerView = (RelativeLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
        nativeAdContainer.addView(adContainerView);

        if (adView == null) {
            adView = new AdChoicesView(FCMNotificationCallInfo.this, nativeAd);

            // Index 0 places the AdChoices view first in the unit.
            adContainerView.addView(adView, 0);
        }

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
        adSocialContext.setText(nativeAd.a.i());
        adCallToAction.setText(nativeAd.a.h());
        // INVISIBLE, not GONE, keeps the button's space in the layout.
        adCallToAction.setVisibility(nativeAd.a.c() ? View.VISIBLE : View.INVISIBLE);
        adTitle.setText(nativeAd.a.f());
        adBody.setText(nativeAd.a.g());
        // Passes null when there is no icon image.
        NativeAd.downloadAndDisplayImage(nativeAd.a.d() == null ? null : new NativeAd.Image(nativeAd.a.d()), adIcon);
        adMedia.setNativeAd(nativeAd);
        nativeAd.a.a(adContainerView);

        // Returning false leaves the touch to the other handlers on the view.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.getId();
                }

                return false;
            }
        };

        nativeAd.a.h_3 = onTouchListener;
    }

    /**
     * Sticky and removed after use, like the ad event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CallCostEvent event){
        if (event != null) {
            String costTextStr = "";

            try{
                double d = event.cost;

                // At most four decimals, trailing zeros dropped, in the default locale: 1.23456
                // gives "1.2346", 2.0 gives "2", 0.5 gives "0.5".
                DecimalFormat df = new DecimalFormat("#.####");
                costTextStr = df.format(d);

            }catch (Exception ex){
                // Falls back to Double's plain string form.
                costTextStr = event.cost+"";
            }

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
        // A fresh NativeAd is made on every resume, replacing any ad received by event. The
        // identity check in a(...) below ignores results for an ad replaced this way.
        nativeAd = new NativeAd(FCMNotificationCallInfo.this, "YOUR_FACEBOOK_PLACEMENT_ID");
        nativeAd.a(this);
        nativeAd.a(NativeAd.b.e);
    }


    /**
     * Registers for the sticky events here, so pending ones are delivered on every start. The
     * isRegistered check prevents double subscription. Subscriber methods are cached per class in
     * METHOD_CACHE.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Register with the default EventBus, resolving this class's subscriber methods
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus eventBus = EventBus.getDefault();
            Class subscriberClass = getClass();
            SubscriberMethodFinder finder = eventBus.subscriberMethodFinder;
            List<SubscriberMethod> subscriberMethods = SubscriberMethodFinder.METHOD_CACHE.get(subscriberClass);
            if (subscriberMethods == null) {
                // With the generated index ignored, @Subscribe methods are found by reflection on
                // this class and each superclass.
                if (finder.ignoreGeneratedIndex) {
                    SubscriberMethodFinder.FindState findState = SubscriberMethodFinder.prepareFindState();
                    findState.initForSubscriber(subscriberClass);
                    while (findState.clazz != null) {
                        finder.findUsingReflectionInSingleClass(findState);
                        findState.moveToSuperclass();
                    }
                    subscriberMethods = SubscriberMethodFinder.getMethodsAndRelease(findState);
                } else {
                    SubscriberMethodFinder.FindState findState = SubscriberMethodFinder.prepareFindState();
                    findState.initForSubscriber(subscriberClass);
                    while (findState.clazz != null) {
                        SubscriberInfo info;
                        // Otherwise generated info is preferred. The super info chained from the
                        // previous level is used if it matches the current class; else the first
                        // non-null index entry is used; with neither, that class is scanned by
                        // reflection.
                        found: {
                            if (findState.subscriberInfo != null && findState.subscriberInfo.getSuperSubscriberInfo() != null) {
                                info = findState.subscriberInfo.getSuperSubscriberInfo();
                                if (findState.clazz == info.getSubscriberClass()) {
                                    break found;
                                }
                            }
                            notFound: {
                                if (finder.subscriberInfoIndexes != null) {
                                    Iterator<SubscriberInfoIndex> iterator = finder.subscriberInfoIndexes.iterator();
                                    do {
                                        if (!iterator.hasNext()) {
                                            break notFound;
                                        }
                                        info = iterator.next().a();
                                    } while (info == null);
                                    break found;
                                }
                            }
                            info = null;
                        }
                        findState.subscriberInfo = info;
                        if (findState.subscriberInfo != null) {
                            for (SubscriberMethod subscriberMethod : findState.subscriberInfo.getSubscriberMethods()) {
                                // checkAdd filters repeats by method and event type, so an
                                // overridden subscriber is not added twice.
                                if (findState.checkAdd(subscriberMethod.method, subscriberMethod.eventType)) {
                                    findState.subscriberMethods.add(subscriberMethod);
                                }
                            }
                        } else {
                            finder.findUsingReflectionInSingleClass(findState);
                        }
                        findState.moveToSuperclass();
                    }
                    subscriberMethods = SubscriberMethodFinder.getMethodsAndRelease(findState);
                }
                // A class without @Subscribe methods cannot register. This one has two.
                if (subscriberMethods.isEmpty()) {
                    throw new EventBusException("Subscriber " + subscriberClass
                            + " and its super classes have no public methods with the @Subscribe annotation");
                }
                // Cached so later registrations skip the lookup.
                SubscriberMethodFinder.METHOD_CACHE.put(subscriberClass, subscriberMethods);
            }
            // Subscriptions are added under the bus lock.
            synchronized (eventBus) {
                for (SubscriberMethod subscriberMethod : subscriberMethods) {
                    eventBus.subscribe(this, subscriberMethod);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Events posted while stopped are missed, except sticky ones, which arrive on the next
        // onStart.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
    @Override
    public final void a(com.facebook.ads.a_2 ad) {
        // Binds only when the callback is for the current ad.
        if (nativeAd != null && nativeAd == ad) {
            bindNativeAd();
            nativeAd.a.s();
        }
    }

    @Override
    public final void i() {
    }
}
