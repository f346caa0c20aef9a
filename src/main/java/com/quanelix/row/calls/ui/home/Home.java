/*
 * Home is the main screen that hosts the dialer, contacts and recent-calls pages and turns SIP
 * call events into the calling screen. onCreate leaves for LauncherActivity when CoreProvider is
 * not ready. Otherwise it wires up Bluetooth, the sliding panel, the three-page pager whose tab
 * weights follow the swipe, a balance fetch, and a core listener that opens CallingScreen.
 * onStart, while the stored launch flag is set, fetches server configuration and copies changed
 * tunnel, proxy, domain, transport, encryption and codec settings into SessionStore,
 * AccountManager and the core. onResume fetches the balance on alternate resumes, uploads a
 * refreshed FCM token, makes sure hdLibService is running and refreshes registrations. An outgoing
 * call runs startCall, then the core's OutgoingInit state, then openCallScreen, which also turns
 * on orientation tracking that feeds rotation back to the core.
 */
package com.quanelix.row.calls.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.auth.AesCrypto;
import com.quanelix.row.calls.auth.TokenGenerator;
import com.quanelix.row.calls.auth.TokenRefresher;
import com.quanelix.row.calls.data.networks.APIService;
import com.quanelix.row.calls.dialer.ContactsFragment;
import com.quanelix.row.calls.dialer.DialerFragment;
import com.quanelix.row.calls.dialer.FavouriteFragment;
import com.quanelix.row.calls.dialer.RecentCallsFragment;
import com.quanelix.row.calls.model.CallInfo;
import com.quanelix.row.calls.tinkerLibs.AccountManager;
import com.quanelix.row.calls.tinkerLibs.BluetoothManager;
import com.quanelix.row.calls.tinkerLibs.CoreProvider;
import com.quanelix.row.calls.tinkerLibs.hdLibService;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.NetworkChecker;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.ui.calling.CallingScreen;
import com.quanelix.row.calls.ui.launcher.LauncherActivity;
import com.quanelix.row.calls.ui.recharge.Recharge;
import com.quanelix.row.calls.ui.settings.MainSetting;
import com.quanelix.row.calls.utils.AlertDialogHelper;
import com.quanelix.row.calls.utils.slidinguppanel.SlidingUpPanelLayout;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.PayloadType;
import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The type Home.
 */
public class Home extends FragmentActivity {


    /**
     * Set from the AccountManager singleton in onCreate; the onStart callback calls AccountManager
     * directly rather than through this field.
     */
    AccountManager sipSettings;
    public static boolean callInProgress=false;

    /**
     * The App context.
     */
    public static Context appContext;
    /**
     * The Setting button.
     */
    LinearLayout settingButton, /**
     * The Dialer layout.
     */
    dialerLayout, /**
     * The Contact layout.
     */
    contactLayout, /**
     * The Home back layout.
     */
    homeBackLayout;
    /**
     * The Recent layout.
     */
    RelativeLayout recentLayout;
    /**
     * The Recent text.
     */
    TextView recentText, /**
     * The Dial text.
     */
    dialText, /**
     * The Contact text.
     */
    contactText;
    /**
     * The Wallet image.
     */
    ImageView walletImage, /**
     * The Top image.
     */
    topImage;
    /**
     * The Bottom layout.
     */
    View bottomLayout;

    /**
     * Holds the three pages in adapter order: index 0 is the dialer, 1 is contacts and 2 is recent
     * calls. The tab click handlers and the switch cases in onPageScrolled and updatePageState all
     * depend on this order.
     */
    private ViewPager viewPager;
    /**
     * Static handle to the live activity. onCreate sets it once setup is done and onDestroy clears
     * it, so it is non-null only between those two calls.
     */
    private static Home instance;
    /**
     * Kept in a field so that onDestroy removes the same listener object it added to the core in
     * onCreate.
     */
    private LinphoneCoreListenerBase coreListener;
    /**
     * Created lazily by startOrientationTracking when a call screen opens. onResume disables it
     * when no call is present, and onDestroy disables it and drops it.
     */
    private OrientationEventListener orientationListener;
    /**
     * Last device rotation in degrees, one of 0, 90, 180 or 270, and -1 until onCreate reads the
     * display. HomeOrientationListener sends a value to the core only when its bucket differs from
     * this.
     */
    private int deviceRotation = -1;
    /**
     * phoneNumber, callerName and callerImageUrl are set by startCall and read by openCallScreen
     * for the outgoing-call extras, so they describe the most recent outgoing call.
     */
    String phoneNumber;
    String callerName;
    String callerImageUrl;
    /**
     * Created in onCreate only on the ready branch. onStart, onResume and the back-press dialog
     * all read it.
     */
    SessionStore session;

    /**
     * Filled from the decrypted server reply in onStart's callback. Each value is compared with
     * the copy stored in the session before it is applied.
     */
    String domain = null,
            proxy = null,
            mediaEncryption = null,
            transport = null,
            apiDomain = null,
            tunnelPort = null, tunnelHost = null, tunnelMode = null;
    /**
     * Stays empty until a server reply succeeds, after which it is written to the session with
     * setStage.
     */
    String stage = "";


    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static Home getInstance() {
        // Between onCreate and onDestroy this returns the running activity. At any other time it
        // builds a new Home through its constructor, and onCreate has not set that object's views
        // or session.
        if (instance == null) {
            instance = new Home();
        }
        return instance;
    }

    /**
     * The Contacts.
     */
    public static ArrayList<CallInfo> contacts = new ArrayList<>();

    /**
     * The Sliding layout.
     */
    public static SlidingUpPanelLayout slidingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the core is not ready the activity finishes and re-sends its own intent to
        // LauncherActivity. None of the setup below runs in that case, so the views, session and
        // listener stay unset.
        if (!CoreProvider.isReady()) {
            finish();
            startActivity(getIntent().setClass(this, LauncherActivity.class));
        } else {
            BluetoothManager bluetoothManager = BluetoothManager.getInstance();
            // The receiver is registered only when a Bluetooth device is available but not yet
            // connected. The BluetoothManager is itself the receiver and is registered on its own
            // context, and audio is routed to Bluetooth right after.
            if (!bluetoothManager.isConnected() && bluetoothManager.isAvailable()) {
                // Register for Bluetooth headset events
                IntentFilter filter = new IntentFilter();
                // The filter covers the vendor headset category plus SCO audio state changes,
                // adapter connection changes and vendor-specific headset events.
                filter.addCategory("android.bluetooth.headset.intent.category.companyid.85");
                filter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
                filter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
                filter.addAction("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
                bluetoothManager.context.registerReceiver(bluetoothManager, filter);
                bluetoothManager.routeAudioToBluetooth();
            }
            // setStatusBarColor exists only from API 21. It takes effect only when the window has
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, so the flag is added first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // finally change the color
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
            }
            // The layout must be inflated before any findViewById below, or every lookup returns
            // null.
            setContentView(R.layout.activity_home);
            appContext = this;

            // The balance view goes into a static AppConfig field so code outside this activity
            // can reach it. onResume writes the cached balance into it on alternate resumes.
            AppConfig.balanceText = (TextView) findViewById(R.id.textview_balance);

            settingButton = (LinearLayout) findViewById(R.id.image_setting);
            dialerLayout = (LinearLayout) findViewById(R.id.layout_dialler);
            contactLayout = (LinearLayout) findViewById(R.id.layout_contact);
            recentLayout = (RelativeLayout) findViewById(R.id.layout_resent);
            recentText = (TextView) findViewById(R.id.textview_resent);
            dialText = (TextView) findViewById(R.id.textview_dial);
            contactText = (TextView) findViewById(R.id.textview_contact);
            slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
            walletImage = (ImageView) findViewById(R.id.image_wallet);
            homeBackLayout = (LinearLayout) findViewById(R.id.linear_homeback);
            bottomLayout = (LinearLayout) findViewById(R.id.linear_bootom);
            topImage = (ImageView) findViewById(R.id.imageview_top);
            session = new SessionStore(this);
            FragmentManager fragmentManager = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
            // The favourites list is added into its own container, separate from the three pager
            // pages.
            ft.add(R.id.favourite_container, new FavouriteFragment());
            ft.commit();


            // intialize sliding layout
            SlidingUpPanelLayout.ParallaxListener parallaxListener = new SlidingUpPanelLayout.ParallaxListener() {
                @Override
                public void onParallaxChanged() {
                    // The threshold is 100dp scaled by density and then taken at three quarters,
                    // so 75dp. At a density of 2.0 that is 150px: an offset of -160 shows the back
                    // icon, and -140 shows the up icon.
                    float offset = slidingLayout.getCurrentParallaxOffset();
                    float offsetPixels = (100 * getApplicationContext().getResources().getDisplayMetrics().density) * 3 / 4;
                    if (Math.abs(offset) > offsetPixels) {
                        topImage.setImageResource(R.drawable.ic_calling_dialpad_back);
                    } else {
                        topImage.setImageResource(R.drawable.up_home);
                    }


                }
            };
            // The listener is added while holding the list's own monitor, so the add never
            // overlaps other code that locks on the same list.
            synchronized (slidingLayout.parallaxListeners) {
                slidingLayout.parallaxListeners.add(parallaxListener);
            }
            // Each of these touch listeners turns panel dragging back on and returns false.
            // Returning false lets the event reach the view's click listener, so a tap both
            // enables touch and switches the page.
            homeBackLayout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    slidingLayout.setTouchEnabled(true);
                    return false;
                }
            });
            // A tap on a tab expands the panel if it is not already expanded, then shows that
            // tab's page. The dialer is page 0.
            dialerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slidingLayout.setTouchEnabled(true);
                    if (slidingLayout != null) {
                        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        }
                    }
                    viewPager.setCurrentItem(0);
                }
            });
            // The wallet icon and the balance text both open Recharge.
            walletImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Home.this, Recharge.class);
                    startActivity(intent);
                }
            });
            AppConfig.balanceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Home.this, Recharge.class);
                    startActivity(intent);
                }
            });
            bottomLayout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    slidingLayout.setTouchEnabled(true);
                    return false;
                }
            });
            contactLayout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    slidingLayout.setTouchEnabled(true);
                    return false;
                }
            });
            recentLayout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    slidingLayout.setTouchEnabled(true);
                    return false;
                }
            });

            dialerLayout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    slidingLayout.setTouchEnabled(true);
                    return false;
                }
            });
            contactLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slidingLayout.setTouchEnabled(true);
                    if (slidingLayout != null) {
                        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        }
                    }
                    viewPager.setCurrentItem(1);
                }
            });
            recentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slidingLayout.setTouchEnabled(true);
                    if (slidingLayout != null) {
                        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        }
                    }
                    viewPager.setCurrentItem(2);
                }
            });

            // The balance is fetched only when a network is present, and any exception from the
            // fetch is dropped. Offline, the user sees a toast instead.
            NetworkChecker nc = new NetworkChecker(Home.this);

            if (nc.isConnected()) {
                try {
                    new BalanceFetcher(Home.this, session).fetchBalance();
                } catch (Exception e) {

                }
            } else {
                Toast.makeText(Home.this, "Oops! something went wrong. We couldn't connect to Ringlane network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
            }

            /*SIP service*/
            sipSettings = AccountManager.getInstance();
            viewPager = (ViewPager) findViewById(R.id.viewpager);

            /**
             * Setup ViewPager with 3 swipeable Fragments.
             **/
            viewPager.setOffscreenPageLimit(2);
            // Pages are added in the order the tab indices expect: CALL, CONTACTS, then RECENT
            // CALL. addFragment has to finish before setAdapter so the adapter reports three
            // pages.
            TabAdapter pagerAdapter = new TabAdapter(getSupportFragmentManager());

            DialerFragment callFragment = new DialerFragment();
            pagerAdapter.addFragment(callFragment, "CALL");

            ContactsFragment contactsFragment = new ContactsFragment();
            pagerAdapter.addFragment(contactsFragment, "CONTACTS");

            pagerAdapter.addFragment(new RecentCallsFragment(), "RECENT CALL");
            viewPager.setAdapter(pagerAdapter);

            Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.slide_down);

            // The settings button opens MainSetting.
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Home.this, MainSetting.class);
                    startActivity(i);

                }
            });
            // Tab widths follow the swipe in onPageScrolled, and onPageSelected and
            // onPageScrollStateChanged do nothing. Every scroll callback also ends in
            // updatePageState for the current position.
            viewPager.addOnPageChangeListener(
                    new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // Any page movement hides the soft keyboard from whichever view holds
                            // focus. This stops the contacts search keyboard from staying open
                            // over the other pages.
                            if (getCurrentFocus() != null) {
                                InputMethodManager inputMethodManager = (InputMethodManager) Home.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(Home.this.getCurrentFocus().getWindowToken(), 0);

                            }

                            // From page 0 toward page 1, the dialer tab shrinks as the contacts
                            // tab grows. For example, an offset of 0.3 gives dialer weight 0.7,
                            // contacts 0.3 and recent 0, and the "dial" label shows. At 0.6 the
                            // weights are 0.4 and 0.6 and the label hides.
                            if (position == 0) {
                                Log.e("00000positionOffset", "" + positionOffset);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialerLayout.getLayoutParams();
                                params.weight = 1 - positionOffset;
                                dialerLayout.setLayoutParams(params);

                                if (positionOffset > .5) {
                                    dialText.setVisibility(View.GONE);
                                } else {
                                    dialText.setVisibility(View.VISIBLE);
                                }

                                params = (LinearLayout.LayoutParams) contactLayout.getLayoutParams();
                                params.weight = positionOffset;
                                contactLayout.setLayoutParams(params);

                                params = (LinearLayout.LayoutParams) recentLayout.getLayoutParams();
                                params.weight = 0;
                                recentLayout.setLayoutParams(params);


                            } else if (position == 1) {

                                // From page 1 toward page 2 the same trade happens between
                                // contacts and recent. An offset of 0.25 gives contacts 0.75,
                                // recent 0.25 and dialer 0, and the contacts label hides once the
                                // offset passes 0.5.
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialerLayout.getLayoutParams();
                                params.weight = 0;
                                dialerLayout.setLayoutParams(params);

                                if (positionOffset > .5) {
                                    contactText.setVisibility(View.GONE);
                                } else {
                                    contactText.setVisibility(View.VISIBLE);
                                }
                                params = (LinearLayout.LayoutParams) contactLayout.getLayoutParams();
                                params.weight = 1 - positionOffset;
                                contactLayout.setLayoutParams(params);

                                params = (LinearLayout.LayoutParams) recentLayout.getLayoutParams();
                                params.weight = positionOffset;
                                recentLayout.setLayoutParams(params);

                            } else if (position == 2) {
                                // On page 2 nothing changes here; updatePageState sets the final
                                // weights of 0, 0 and 1.
                                Log.e("222positionOffset", "" + positionOffset);
                            }
                            updatePageState(position);
                        }

                        @Override
                        public void onPageSelected(int position) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    }
            );

            // The balance view is made visible once the pager and listeners are in place.
            AppConfig.balanceText.setVisibility(View.VISIBLE);

            // The instance is published only after setup, so getInstance never returns this
            // activity half-built.
            instance = this;
            // Listener to check call state

            coreListener = new LinphoneCoreListenerBase() {
                @Override
                public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message) {
                    if (cstate == LinphoneCall.State.OutgoingInit) {
                        openCallScreen();
                    } else if (cstate == LinphoneCall.State.CallEnd
                            || cstate == LinphoneCall.State.Error
                            || cstate == LinphoneCall.State.CallReleased) {
                        if (CoreProvider.isReady() && CoreProvider.getCore().getCallsNb() > 0) {
                            openCallScreen();
                        }
                    }
                }
            };

            // The listener is attached only when the core exists.
            LinphoneCore core = CoreProvider.getCore();
            if (core != null) {
                core.addListener(coreListener);
            }
            // The current display rotation is turned into degrees. An unexpected value falls to
            // the default and leaves 0.
            Display display = getWindowManager().getDefaultDisplay();
            int rotation = display.getRotation();

            int orientation = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = 0;
                    break;
                case Surface.ROTATION_90:
                    orientation = 90;
                    break;
                case Surface.ROTATION_180:
                    orientation = 180;
                    break;
                case Surface.ROTATION_270:
                    orientation = 270;
                    break;
                default:
            }
            // The starting rotation goes to the core as is, without the (360 - x) % 360 turn the
            // orientation listener applies later. It is also stored so the listener can detect the
            // first change.
            CoreProvider.getCore().setDeviceRotation(orientation);
            deviceRotation = orientation;
        }
    }


    /**
     * Finishes the tab state for the page being shown. Positions 0 and 1 only fix label visibility
     * and clear the search, because onPageScrolled already sets their weights. Position 2 sets the
     * weights itself since onPageScrolled does nothing there.
     */
    private void updatePageState(int position) {
        switch (position) {
            case 0:
                slidingLayout.setTouchEnabled(true);
                contactText.setVisibility(View.GONE);
                recentText.setVisibility(View.GONE);
                break;
            case 1:
                // Leaving the dialer for contacts or recent clears any search text and resets the
                // contacts filter with an empty query. The reset runs only when the text is
                // non-empty, to avoid refiltering on every scroll callback.
                if (!(AppConfig.searchText.length() == 0)) {
                    AppConfig.searchText.setText("");
                    ContactsFragment.contactsAdapter.filter("");
                }
                dialText.setVisibility(View.GONE);
                recentText.setVisibility(View.GONE);
                slidingLayout.setTouchEnabled(true);
                break;
            case 2:
                if (!(AppConfig.searchText.length() == 0)) {
                    AppConfig.searchText.setText("");
                    ContactsFragment.contactsAdapter.filter("");
                }
                // The recent page takes the whole tab row: weights are dialer 0, contacts 0 and
                // recent 1, and only the recent label shows.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialerLayout.getLayoutParams();
                params.weight = 0;
                dialerLayout.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) contactLayout.getLayoutParams();
                params.weight = 0;
                contactLayout.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) recentLayout.getLayoutParams();
                params.weight = 1;
                recentLayout.setLayoutParams(params);

                dialText.setVisibility(View.GONE);
                contactText.setVisibility(View.GONE);
                recentText.setVisibility(View.VISIBLE);
                slidingLayout.setTouchEnabled(true);

                break;


        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Configuration is fetched only while the "launchStatus" preference is true. The flag is
        // cleared only after a reply has been fully applied, so a failed or rejected request is
        // retried on the next onStart.
        if (session.preferences.getBoolean("launchStatus", false)) {
            Log.e("", "saaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
            NetworkChecker nc = new NetworkChecker(Home.this);
            if (nc.isConnected()) {
                try {
                    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                    // BASIC logging records the request line and response code without headers or
                    // body.
                    interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                    TokenGenerator tg = new TokenGenerator(session);
                    // The token is created before the client is built. The interceptor reads
                    // session.getAccessToken() on each request, so a token refreshed later is picked up.
                    tg.createToken();
                    // The security token's bytes are Base64-encoded with NO_WRAP so the value
                    // carries no line break, which a header value would reject. It is computed
                    // once per client.
                    final String apiKey = Base64.encodeToString(session.getSecurityToken().getBytes(), Base64.NO_WRAP);
                    // The header interceptor is added before the logging one, so the logged
                    // request already carries the auth headers. Each request gets a bearer access
                    // token, the encoded key and the app's fixed API key.
                    OkHttpClient client = new OkHttpClient().newBuilder()
                            .addInterceptor(new Interceptor() {
                                @Override
                                public okhttp3.Response intercept(Chain chain) throws IOException {
                                    Request original = chain.request();
                                    Request request = original.newBuilder()
                                            .header("Authorization", "Bearer " + session.getAccessToken())
                                            .header("API-KEY", "" + apiKey)
                                            .header("X-API-Key", "" + AppConfig.API_KEY)
                                            .build();
                                    return chain.proceed(request);
                                }
                            })
                            .addInterceptor(interceptor)

                            .build();
                    // The base URL joins AppConfig.BASE_URL with the API domain stored in the
                    // session. That domain is replaced once a successful reply is applied, so
                    // later clients target the new one.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(AppConfig.BASE_URL + session.getApiDomain())
                            .client(client)
                            .build();

                    ConnectivityManager cm =
                            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                    // The network label is "Wi_Fi" for Wi-Fi and "3G" for any other active type.
                    // With no active network a toast appears, but the request below still goes out
                    // with whatever networkType was set before.
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null) {
                        boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
                        if (isWiFi) {
                            AppConfig.networkType = "Wi_Fi";
                        } else {
                            AppConfig.networkType = "3G";
                        }
                    } else {
                        Toast.makeText(Home.this, "Oops! something went wrong. We couldn't connect to Ringlane network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                    }
                    APIService service = retrofit.create(APIService.class);
                    // The request sends the session's stage, phone number and country code, a
                    // fixed code argument and the network label.
                    Call<ResponseBody> call = service.serviceCodeApi(session.getStage(), session.getPhoneNumber(), "3301", AppConfig.networkType, session.getCountryCode());
                    call.enqueue(new Callback<ResponseBody>() {

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            Log.e("response.code()" + response.code(), "");
                            // A 400 or 401 reply starts a token refresh and nothing more. The
                            // launch flag stays set, so the configuration request runs again on
                            // the next onStart.
                            if (response.code() == 400 || response.code() == 401) {
                                TokenRefresher tokenRefresher = new TokenRefresher(session, Home.this);
                                tokenRefresher.refresh();
                            } else {
                                // When the body cannot be read, the text stays "NULL". That is not
                                // a JSON object, so the parse below throws a JSONException and the
                                // silent catch drops the reply.
                                String responseBody = "NULL";
                                try {
                                    responseBody = new String(response.body().bytes());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (!TextUtils.isEmpty(responseBody)) {
                                        JSONObject jsonObject = null;
                                        try {
                                            jsonObject = new JSONObject(responseBody);
                                            // The reply is two layers. The outer envelope's
                                            // "status" must be "true" in any letter case, and its
                                            // "data" string is decrypted with AesCrypto into a
                                            // second JSON object that has its own "status".
                                            if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                                String data = jsonObject.getString("data");
                                                data = AesCrypto.decrypt(data);
                                                JSONObject jsondata = null;
                                                try {
                                                    jsondata = new JSONObject(data);
                                                    if (jsondata.getString("status").equalsIgnoreCase("true")) {
                                                        // All nine keys are read with getString, which
                                                        // throws when a key is missing. In that case the
                                                        // JSONException catch skips the whole update and the
                                                        // launch flag stays set.
                                                        domain = jsondata.getString("domain");
                                                        proxy = jsondata.getString("proxy");
                                                        stage = jsondata.getString("stage");
                                                        transport = jsondata.getString("transport");
                                                        mediaEncryption = jsondata.getString("mediaEncryption");
                                                        apiDomain = jsondata.getString("api_domain");
                                                        tunnelPort = jsondata.getString("tunnelPort");
                                                        tunnelHost = jsondata.getString("tunnelhost");
                                                        tunnelMode = jsondata.getString("tunnelMode");
                                                        try {
                                                            final AccountManager accountmgr = AccountManager.getInstance();
                                                            // Tunnel settings are rewritten only when the host
                                                            // differs from the stored one. The port is parsed as
                                                            // an int, so a non-numeric port throws
                                                            // NumberFormatException, which the outer catch
                                                            // takes. That skips the proxy, domain, transport,
                                                            // encryption and codec steps and leaves the launch
                                                            // flag set.
                                                            if (!session.getTunnelHost().equals(tunnelHost)) {
                                                                session.setTunnelPort(tunnelPort);
                                                                session.setTunnelHost(tunnelHost);
                                                                session.setTunnelMode(tunnelMode);
                                                                // The tunnel is switched by the tunnelMode the
                                                                // server just sent, stored above. A mode other
                                                                // than "enable" or "disable" saves the new tunnel
                                                                // values without pushing them to the account
                                                                // manager.
                                                                if (session.getTunnelMode().equalsIgnoreCase("enable")) {
                                                                    accountmgr.setTunnelHost(session.getTunnelHost());
                                                                    accountmgr.setTunnelPort(Integer.parseInt(session.getTunnelPort()));
                                                                    accountmgr.setTunnelMode(session.getTunnelMode());
                                                                } else if (session.getTunnelMode().equalsIgnoreCase("disable")) {
                                                                    accountmgr.setTunnelMode(session.getTunnelMode());
                                                                }
                                                            }
                                                            // Proxy, domain and transport each follow the same
                                                            // pattern. The value is saved to the session only
                                                            // when it differs, then pushed to the account. A
                                                            // NullPointerException from the push is caught, so
                                                            // the session keeps the new value either way.
                                                            if (!session.getProxy().equals(proxy)) {
                                                                session.setProxy(proxy);
                                                                try {
                                                                    AccountManager.setAccountProxy(session.getProxy());
                                                                } catch (NullPointerException npe) {
                                                                    npe.printStackTrace();
                                                                }

                                                            }
                                                            if (!session.getDomain().equals(domain)) {
                                                                session.setDomain(domain);
                                                                try {
                                                                    AccountManager.setAccountDomain(session.getDomain());
                                                                } catch (NullPointerException npe) {
                                                                    npe.printStackTrace();
                                                                }
                                                            }
                                                            if (!session.getTransport().equals(transport)) {
                                                                session.setTransport(transport);
                                                                try {
                                                                    AccountManager.setAccountTransport(session.getTransport());
                                                                } catch (NullPointerException npe) {
                                                                    npe.printStackTrace();
                                                                }
                                                            }
                                                            // Media encryption is applied when the session has
                                                            // none yet or the server value differs. The string
                                                            // is matched without regard to case: "srtp" gives
                                                            // SRTP, "zrtp" gives ZRTP, "dtls" gives DTLS, and
                                                            // any other text gives None.
                                                            if (session.getMediaEncryption() == null) {
                                                                session.setMediaEncryption(mediaEncryption);
                                                                if (mediaEncryption.equalsIgnoreCase("SRTP")) {
                                                                    AccountManager.getInstance().setMediaEncryption(LinphoneCore.MediaEncryption.SRTP);
                                                                } else if (mediaEncryption.equalsIgnoreCase("ZRTP")) {
                                                                    AccountManager.getInstance().setMediaEncryption(LinphoneCore.MediaEncryption.ZRTP);
                                                                } else if (mediaEncryption.equalsIgnoreCase("DTLS")) {
                                                                    AccountManager.getInstance().setMediaEncryption(LinphoneCore.MediaEncryption.DTLS);
                                                                } else {
                                                                    AccountManager.getInstance().setMediaEncryption(LinphoneCore.MediaEncryption.None);
                                                                }
                                                            } else if (!session.getMediaEncryption().equals(mediaEncryption)) {
                                                                session.setMediaEncryption(mediaEncryption);
                                                                if (mediaEncryption.equalsIgnoreCase("SRTP")) {
                                                                    AccountManager.getInstance().setMediaEncryption(LinphoneCore.MediaEncryption.SRTP);
                                                                } else if (mediaEncryption.equalsIgnoreCase("ZRTP")) {
                                                                    AccountManager.getInstance().setMediaEncryption(LinphoneCore.MediaEncryption.ZRTP);
                                                                } else if (mediaEncryption.equalsIgnoreCase("DTLS")) {
                                                                    AccountManager.getInstance().setMediaEncryption(LinphoneCore.MediaEncryption.DTLS);
                                                                } else {
                                                                    AccountManager.getInstance().setMediaEncryption(LinphoneCore.MediaEncryption.None);
                                                                }
                                                            }

                                                            try {
                                                                // Codec setup runs on every successful reply, not
                                                                // only when values changed. G.729 is enabled; Speex
                                                                // at 8 kHz and 16 kHz, PCMU and PCMA are disabled.
                                                                // Each call has its own try, so one failing codec
                                                                // does not stop the others.
                                                                LinphoneCore lc = CoreProvider.getCore();
                                                                if (lc != null) {
                                                                    PayloadType g729PayloadType = lc.findPayloadType("g729");
                                                                    try {
                                                                        lc.enablePayloadType(g729PayloadType, true);
                                                                    } catch (LinphoneCoreException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    PayloadType payloadType;
                                                                    payloadType = lc.findPayloadType("speex", 8000);
                                                                    try {
                                                                        lc.enablePayloadType(payloadType, false);
                                                                    } catch (LinphoneCoreException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    payloadType = lc.findPayloadType("speex", 16000);
                                                                    try {
                                                                        lc.enablePayloadType(payloadType, false);
                                                                    } catch (LinphoneCoreException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    payloadType = lc.findPayloadType("pcmu");
                                                                    try {
                                                                        lc.enablePayloadType(payloadType, false);
                                                                    } catch (LinphoneCoreException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    payloadType = lc.findPayloadType("pcma");
                                                                    try {
                                                                        lc.enablePayloadType(payloadType, false);
                                                                    } catch (LinphoneCoreException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    // The receive format parameter is set on the G.729
                                                                    // payload after all the enable and disable calls. If
                                                                    // the core has no G.729 entry, the outer catch
                                                                    // absorbs the failure.
                                                                    g729PayloadType.setRecvFmtp("annexb=yes");
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        } catch (NullPointerException e) {
                                                        }
                                                        // The launch flag is cleared first, then stage and
                                                        // API domain are saved. Later requests use the new
                                                        // stage and the new base URL.
                                                        session.setLaunchStatus(false);
                                                        session.setStage(stage);
                                                        session.setApiDomain(apiDomain);
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }


                                            }
                                        } catch (JSONException e) {

                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // A transport failure is ignored here. The launch flag stays set, so the
                        // next onStart retries.
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    protected void onDestroy() {

        // Orientation tracking stops so the sensor listener does not outlive the activity.
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        try {
            LinphoneCore core = CoreProvider.getCore();
            if (core != null) {
                // The same listener object added in onCreate is removed, so the core stops calling
                // into a destroyed activity.
                core.removeListener(coreListener);
            }
            // Clearing the static handle makes getInstance stop returning the destroyed activity.
            instance = null;
            super.onDestroy();
            System.gc();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

    }

    /**
     * Flips on every resume, so the network balance fetch runs on alternate resumes. The first
     * resume fetches and sets true, the second shows the cached balance and sets false, the third
     * fetches again.
     */
    Boolean resumedOnce = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The shared resume counter in AppConfig is reset to zero on every resume.
        AppConfig.resumeCount = 0;
        // Rotation goes to the core only while a call is present.
        if (orientationListener != null && (!CoreProvider.isReady() || CoreProvider.getCore().getCallsNb() == 0)) {
            orientationListener.disable();
        }
        if (!resumedOnce) {
            resumedOnce = true;
            NetworkChecker nc = new NetworkChecker(Home.this);
            if (nc.isConnected()) {
                // Both branches fetch the balance. The "callingscreen" preference additionally
                // marks the call as not connected in the session first.
                if (session.preferences.getBoolean("callingscreen", false)) {
                    session.setCallConnected(false);
                    try {
                        new BalanceFetcher(Home.this, session).fetchBalance();
                    } catch (Exception e) {

                    }
                } else {
                    try {
                        new BalanceFetcher(Home.this, session).fetchBalance();
                    } catch (Exception e) {

                    }
                }

            } else {
                Toast.makeText(Home.this, "Oops! something went wrong. We couldn't connect to Ringlane network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
            }
            // The dialer's saved "pos" preference is reset to "0" on each resume that fetches.
            DialerFragment.savePreference("pos", "0", Home.this);
        } else {
            resumedOnce = false;
            // On the resumes that skip the fetch, the balance view shows the value cached in the
            // session.
            AppConfig.balanceText.setText(session.getBalance());
        }

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(Home.this);
        boolean updated = mPrefs.getBoolean("FCMRefresh", false);

        final String fcmToken = mPrefs.getString("FCMToken", "");
        Log.e("fcmToken", "fcmToken " + fcmToken + "fcmRefresh" + updated);
        // Token upload runs only when the refresh flag is set and the stored token is not blank.
        // The flag is cleared once the server has taken the token, so a resume while offline, or
        // an upload that fails, leaves it for the next resume.
        if (updated && fcmToken.trim().length() > 0) {
            NetworkChecker nc = new NetworkChecker(Home.this);
            if (nc.isConnected()) {
                try {
                    // Two topics are subscribed: "Android" and "Android-" plus the country code
                    // with "+" removed, so "+44" gives "Android-44". Converting with + "" turns a
                    // null code into the text "null" instead of throwing.
                    FirebaseMessaging.getInstance().subscribeToTopic("Android");

                    try {
                        FirebaseMessaging.getInstance().subscribeToTopic("Android-" + (AppConfig.countryCode + "").replace("+", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                    interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                    // The client is built exactly as in onStart, with a token created first and
                    // the same auth headers.
                    TokenGenerator tg = new TokenGenerator(session);
                    tg.createToken();
                    final String apiKey = Base64.encodeToString(session.getSecurityToken().getBytes(), Base64.NO_WRAP);
                    OkHttpClient client = new OkHttpClient().newBuilder()
                            .addInterceptor(new Interceptor() {
                                @Override
                                public okhttp3.Response intercept(Chain chain) throws IOException {
                                    Request original = chain.request();
                                    Request request = original.newBuilder()
                                            .header("Authorization", "Bearer " + session.getAccessToken())
                                            .header("API-KEY", "" + apiKey)
                                            .header("X-API-Key", "" + AppConfig.API_KEY)
                                            .build();
                                    return chain.proceed(request);
                                }
                            })
                            .addInterceptor(interceptor)
                            .build();
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(AppConfig.BASE_URL + session.getApiDomain())
                            .client(client)
                            .build();
                    APIService service = retrofit.create(APIService.class);
                    // The profile call sends stage, phone number, device serial, country code,
                    // account id, FCM token, the platform name "android" and the session password.
                    Call<ResponseBody> call = service.getProfile(session.getStage()
                            , session.getPhoneNumber(), Build.SERIAL, AppConfig.countryCode + "", session.getAccountId(), fcmToken, "android", session.getPassword());
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            // A 400 or 401 reply starts a token refresh and leaves the FCMRefresh
                            // flag set, so the upload is tried again on the next resume.
                            if (response.code() == 400 || response.code() == 401) {
                                TokenRefresher tokenRefresher = new TokenRefresher(session, Home.this);
                                tokenRefresher.refresh();

                            } else {

                                String body = "NULL";

                                // A read failure or a missing body leaves the text as "NULL",
                                // which fails to parse, so the flag stays set.
                                try {
                                    body = new String(response.body().bytes());
                                } catch (IOException e) {
                                    body = "NULL";
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    body = "NULL";
                                }
                                if (!TextUtils.isEmpty(body)) {
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(body);
                                        String jsonText = jsonObject.getString("status");
                                        String jsonError = jsonObject.optString("error");
                                        // Only a reply whose "status" is "true" clears the flag.
                                        // Any other status is logged with its optional "error"
                                        // text and retried on a later resume.
                                        if (jsonText.equalsIgnoreCase("true")) {
                                            mPrefs.edit().putBoolean("FCMRefresh", false).apply();
                                        }

                                        Log.e("Status", "FCM == " + jsonText);
                                        Log.e("Status Mgs", "FCM == " + jsonError);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // A transport failure shows a network error dialog and leaves the flag
                        // set.
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            new AlertDialogHelper(Home.this, getResources().getString(R.string.network_connection_error)
                                    , getResources().getString(R.string.network_connection_error_mgs)).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The background service is started with an explicit class when it is not already running,
        // so each resume brings it back after it has been stopped.
        if (!hdLibService.isRunning()) {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, hdLibService.class));

        }
        try {
            // Re-registering all SIP accounts on each resume keeps registrations current after the
            // app returns to the foreground. A NullPointerException caught here means no core
            // exists.
            CoreProvider.getCore().refreshRegisters();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start call.
     *
     * @param phone    the phone
     * @param username the username
     * @param imageUrl the image url
     */

    public void startCall(String phone, String username, String imageUrl) {
        // Everything except digits and "+" is removed, so " +1 (555) 010-0000 " becomes
        // "+15550100000". Only the core call happens here; the call screen opens when the core
        // listener sees OutgoingInit.
        phoneNumber = phone.trim().replaceAll("[^0-9+]", "");
        callerName = username;
        callerImageUrl = imageUrl;
        CoreProvider.getInstance().makeCall(phoneNumber, username);
    }

    /**
     * Open call screen.
     */

    public void openCallScreen() {
        // For an incoming call the screen gets DialerFragment.lastNumber and no name or image. An
        // outgoing call passes the number, name and image saved by startCall. Both paths start
        // orientation tracking and use request code 19.
        try {
            if (AppConfig.incomingCall) {
                Intent callIntent = new Intent(Home.this, CallingScreen.class);
                Log.e("1PhoneNumberofCalling", "" + DialerFragment.lastNumber);
                callIntent.putExtra("PhoneNumberofCalling", DialerFragment.lastNumber);
                callIntent.putExtra("VideoEnabled", false);
                callIntent.putExtra("openOnlyIncoming", false);
                callIntent.putExtra("incomingOrOut", 0);
                startOrientationTracking();
                startActivityForResult(callIntent, 19);
            } else {
                Intent callIntent = new Intent(Home.this, CallingScreen.class);
                callIntent.putExtra("VideoEnabled", false);
                callIntent.putExtra("NameofCalling", callerName);
                callIntent.putExtra("PhoneNumberofCalling", phoneNumber);
                callIntent.putExtra("imageurl", callerImageUrl);
                callIntent.putExtra("openOnlyIncoming", false);
                callIntent.putExtra("incomingOrOut", 0);
                startOrientationTracking();

                startActivityForResult(callIntent, 19);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the listener once and re-enables it on later calls. The method is synchronized so
     * two callers cannot create two listeners.
     */
    private synchronized void startOrientationTracking() {
        if (orientationListener == null) {
            orientationListener = new HomeOrientationListener(Home.this);
        }
        orientationListener.enable();
    }

    private final class HomeOrientationListener extends OrientationEventListener {
        HomeOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Readings taken while the device lies flat report ORIENTATION_UNKNOWN and leave the
            // current rotation as it is.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }

            int newDeviceRotation;
            // The sensor angle is sorted into quarter-turn buckets: 0 to 44 and 316 to 359 give 0,
            // 45 to 134 give 90, 135 to 224 give 180, and 225 to 315 give 270. For example, 200
            // gives 180 and 320 gives 0.
            if (45 <= orientation && orientation <= 315) {
                if (orientation < 135) {
                    newDeviceRotation = 90;
                } else if (orientation < 225) {
                    newDeviceRotation = 180;
                } else {
                    newDeviceRotation = 270;
                }
            } else {
                newDeviceRotation = 0;
            }

            if (deviceRotation != newDeviceRotation) {
                deviceRotation = newDeviceRotation;
                // The core receives the opposite turn, (360 - deviceRotation) % 360. So 90 sends
                // 270, 270 sends 90, and 0 and 180 are sent unchanged. The modulo keeps 0 from
                // becoming 360.
                int rotation = (360 - deviceRotation) % 360;

                LinphoneCore lc = CoreProvider.getCore();
                if (lc != null) {
                    lc.setDeviceRotation(rotation);

                    LinphoneCall currentCall = lc.getCurrentCall();
                    if (currentCall != null) {
                        // A call is updated only when its camera is on and its current parameters
                        // have video. Audio-only calls are left alone when the device turns.
                        if (currentCall.cameraEnabled()
                                && currentCall.getCurrentParamsCopy().getVideoEnabled()) {
                            // Re-send the call with its current parameters
                            lc.updateCall(currentCall, null);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {


        // Back first collapses an expanded or anchored panel. Only from the collapsed state does
        // it ask whether to exit.
        slidingLayout.setTouchEnabled(true);
        if (slidingLayout != null) {
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                    || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                final Dialog dialog = new Dialog(Home.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_common_alert);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = dialog.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(ContextCompat.getColor(Home.this, R.color.colorStatus));
                }
                dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(Home.this, R.drawable.dialog_bg));

                // The exit dialog fills the whole screen and closes on an outside touch, which
                // counts as cancel.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                TextView deleteTextView = (TextView) dialog.findViewById(R.id.textview_logout);
                try {
                    // The warning text shakes to draw attention. A missing view in the dialog
                    // layout just skips the animation.
                    Animation animShake = AnimationUtils.loadAnimation(Home.this, R.anim.delete_shake_view);
                    deleteTextView.startAnimation(animShake);

                } catch (NullPointerException npe) {

                }
                LinearLayout ok = (LinearLayout) dialog.findViewById(R.id.layout_ok);
                LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
                TextView message = (TextView) dialog.findViewById(R.id.text_message);
                message.setText("Do you really want to exit?");
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming exit marks the session logged out, stops the background SIP
                        // service and finishes the activity.
                        session.setLoggedOut(true);
                        stopService(new Intent(Intent.ACTION_MAIN).setClass(Home.this, hdLibService.class));
                        finish();
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
        }

    }

    /**
     * Keeps fragments and titles in two parallel lists, so entry i of each describes the same
     * page. A position outside the added range throws from List.get.
     */
    final class TabAdapter extends FragmentPagerAdapter {
        private final List<Fragment> pageFragments = new ArrayList<>();
        private final List<String> pageTitles = new ArrayList<>();

        public TabAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            pageFragments.add(fragment);
            pageTitles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // A notification tap opens the call screen only when the core has calls. Any other intent
        // also opens it when at least one call exists, so with a call present both paths reach the
        // same screen.
        if (extras != null && extras.getBoolean("Notification", false)) {
            if (CoreProvider.getCore().getCallsNb() > 0) {
                openCallScreen();
            }

        } else if (CoreProvider.getCore().getCalls().length > 0) {
            if (CoreProvider.getCore().getCalls().length > 0) {
                openCallScreen();
            }
        }
    }


}
