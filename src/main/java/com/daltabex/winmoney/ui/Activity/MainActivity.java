/*
 * Hosts the app's main screen: a custom action bar showing credits, a bottom navigation bar, and
 * one container where fragments are swapped by string tag. onCreate sets up the ad, survey and
 * billing SDKs and asks the backend for the user; callSuiteInit then picks the first screen and
 * starts the remaining SDKs with the stored device id. Public methods are the screens' entry
 * points: each builds a parameter map and runs an AppelAsync with a backend URL resource and a
 * string label, while the alim* methods hand result data to the fragment registered under a tag,
 * creating it when absent. Offer and history lists are cached in fields so repeat visits skip the
 * request. Screens come in two kinds: tab roots put in place by replaceFrag without a back-stack
 * entry, and overlays pushed by addFrag that the back key or a tab change pops.
 */
package com.daltabex.winmoney.ui.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Fragment.CPLChomeur;
import com.daltabex.winmoney.ui.Fragment.CPLFirst;
import com.daltabex.winmoney.ui.Fragment.CPLFrag;
import com.daltabex.winmoney.ui.Fragment.ClassementFrag;
import com.daltabex.winmoney.ui.Fragment.ClicWinFrag;
import com.daltabex.winmoney.ui.Fragment.CreditsFrag;
import com.daltabex.winmoney.ui.Fragment.HomeFrag;
import com.daltabex.winmoney.ui.Fragment.HowToFrag;
import com.daltabex.winmoney.ui.Fragment.LotteryFrag;
import com.daltabex.winmoney.ui.Fragment.PaymentFrag;
import com.daltabex.winmoney.ui.Fragment.PremiumFrag;
import com.daltabex.winmoney.ui.Fragment.ProfileFrag;
import com.daltabex.winmoney.ui.Fragment.PyramidFrag;
import com.daltabex.winmoney.ui.Fragment.SettingsFrag;
import com.daltabex.winmoney.ui.Fragment.ShareFrag;
import com.daltabex.winmoney.ui.Fragment.SondageFrag;
import com.daltabex.winmoney.ui.Fragment.WebviewFrag;
import com.daltabex.winmoney.ui.Fragment.WheelFrag;
import com.daltabex.winmoney.ui.Model.ClassPaiement;
import com.daltabex.winmoney.ui.Model.ClickWin;
import com.daltabex.winmoney.ui.Model.Cpl;
import com.daltabex.winmoney.ui.Model.HistoryLine;
import com.daltabex.winmoney.ui.Model.Lottery;
import com.daltabex.winmoney.ui.Model.PopupPub;
import com.daltabex.winmoney.ui.Model.Track;
import com.daltabex.winmoney.ui.Model.User;
import com.daltabex.winmoney.ui.Network.AppelAsync;
import com.daltabex.winmoney.ui.View.AeSimpleSHA1;
import com.daltabex.winmoney.ui.View.PopupAnnonce;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;
import com.pollfish.Pollfish;
import com.pollfish.builder.Params;
import com.pollfish.builder.Position;
import com.pollfish.builder.RewardInfo;
import com.pollfish.callback.SurveyInfo;
import com.tapr.sdk.TapResearch;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import theoremreach.com.theoremreach.TheoremReach;
import theoremreach.com.theoremreach.TheoremReachRewardListener;

/**
 * Implements TheoremReachRewardListener so TheoremReach survey rewards arrive in onReward; the
 * instance is registered as that listener in callSuiteInit, right after the SDK is initialised
 * there.
 */
public class MainActivity extends ParentActivity implements TheoremReachRewardListener {
    private final String TAG = "MainActivity";
    /**
     * Request codes for startActivityForResult: onActivityResult tells the first-connection screen
     * and the store rating page apart by these two values, so they must stay distinct from each
     * other and from the 1811 used for the offer wall.
     */
    private static final int ACTIVITY_FIRST = 17;
    private static final int ACTIVITY_RATEAPP = 18;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Each FRAG_ value is both the tag under which a fragment is registered in the fragment
     * manager and a case label in loadFragByTag; the switch compiles only because these are final
     * fields initialised with literals, so giving one a computed value would break it.
     */
    private final String FRAG_HOME = "home_frag";
    private final String FRAG_CPL = "cpl_frag";

    private final String FRAG_UNIQ_CPL = "cpl_uniq_frag";

    private final String FRAG_CHOMEUR_CPL = "cpl_chomeur_frag";
    private final String FRAG_SHARE = "share_frag";
    private final String FRAG_PAYMENT = "payment_frag";
    private final String FRAG_SETTINGS = "settings_frag";
    private final String FRAG_PROFILE = "profile_frag";
    private final String FRAG_PYRAMID = "pyramid_frag";
    private final String FRAG_CLICK = "click_frag";
    private final String FRAG_LOTTERY = "lottery_frag";
    private final String FRAG_CLASS = "class_frag";
    private final String FRAG_CREDITS = "credits_frag";
    private final String FRAG_CONTEST = "contest_frag";
    /**
     * Cache of offers from the backend: alimCpl appends each received list and callCpl serves from
     * it once it is non-empty, so the offer request is made only while it is still empty.
     */
    private final ArrayList<Cpl> myCplItems = new ArrayList<Cpl>();
    private Params paramsBuilder;
    public static final int MY_PERMISSIONS_REQUEST_STORAGE = 40;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private boolean isReceiverRegistered = false;
    /**
     * History caches filled together by alimHisto; callHistoPaiement treats a non-null
     * histoCredits as meaning both lists are loaded.
     */
    private ArrayList<HistoryLine> histoCredits;
    private ArrayList<HistoryLine> histoPaiement;
    /**
     * WebView handed over by WebviewFrag; onBackPressed consults it before the normal back
     * handling.
     */
    private WebView mWebview;
    private BottomNavigationView navigation;
    private TextView titleBar;
    private FrameLayout fragContainer;
    /**
     * Intent last delivered by the Fyber offer-wall request, set back to null when no offer is
     * available or the request fails.
     */
    private Intent offerwallIntent;
    private ImageView imageView2;
    private TextView premText;
    private TextView creditValue;
    /**
     * Store connection created in initBilling; mSkuDetail stays null until the product query
     * succeeds, and both lanceAchatInAppPremium and getmSkuDetail check for that.
     */
    private BillingClient billingClient;
    private SkuDetails mSkuDetail;

    public FrameLayout getLayoutFrame() {
        return fragContainer;
    }

    /**
     * Full display width minus the margin taken on both sides: a 1080-pixel width with marge 16
     * gives 1080 - 32 = 1048, and a marge above half the width gives a negative result.
     */
    public int getScreenWidthLessMargins(int marge) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x - marge * 2;
    }

    /**
     * Same computation on the display height: 1920 with marge 20 gives 1920 - 40 = 1880.
     */
    public int getScreenHeightLessMargins(int marge) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y - marge * 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActionBar ab = getSupportActionBar();
        // The action-bar layout is inflated with no parent so that setCustomView below can attach
        // it with MATCH_PARENT in both directions.
        View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.actionbar, null);

        // Consent metadata is committed before UnityAds.initialize, so the SDK has it from the
        // start; the last argument false turns test mode off.
        MetaData gdprConsentMetaData = new MetaData(this);
        gdprConsentMetaData.set("gdpr.consent", true);
        gdprConsentMetaData.commit();
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", unityAdsListener, false);
        // Only starts the store connection; the premium product details arrive later,
        // asynchronously, into mSkuDetail.
        initBilling();

        ab.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        ab.setDisplayShowCustomEnabled(true);
        // After setCustomView the inflated view's parent is the Toolbar inside the action bar;
        // zeroing its content insets lets the custom view reach both edges.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        premText = (TextView) findViewById(R.id.premText);

        titleBar = (TextView) findViewById(R.id.title_text);

        imageView2 = (ImageView) findViewById(R.id.imageView2);
        LinearLayout llZoneCredits = (LinearLayout) findViewById(R.id.llZoneCredits);
        creditValue = (TextView) findViewById(R.id.creditsValue);
        fragContainer = (FrameLayout) findViewById(R.id.fragContainer);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressMoi);
        // The container's foreground starts fully transparent (alpha 0); raising it later dims the
        // screen behind whatever is drawn above.
        fragContainer.getForeground().setAlpha(0);

        setFragContainer(fragContainer, this, progressBar);

        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        BottomNavigationViewHelper.removeShiftMode(navigation);
        // Taps on the bottom bar go to mOnNavigationItemSelectedListener, which clears the back
        // stack and loads the tab's root screen.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        RewardInfo rewardInfo = new RewardInfo("Credits", 0.5);

        // Pollfish settings are only built here; lancePollfish starts the SDK with them later. The
        // survey-completed listener turns a finished survey's reward into a popup.
        paramsBuilder = new Params.Builder("YOUR_POLLFISH_API_KEY")
                .pollfishSurveyCompletedListener((SurveyInfo surveyInfo) -> {
                    Log.d(TAG, "Pollfish :: CPA: " + surveyInfo.getSurveyCPA() + " SurveyClass: "
                            + "" + surveyInfo.getSurveyClass() + " LOI: " + surveyInfo.getSurveyLOI()
                            + " IR: " + surveyInfo.getSurveyIR() + " Reward Name: " + surveyInfo
                            .getRewardName() + " Reward Value: " + surveyInfo.getRewardValue());
                    // The reward value is scaled to 40 percent, multiplying before dividing: with
                    // integer values 10 gives 400 / 100 = 4 and 3 gives 120 / 100 = 1, the
                    // remainder being dropped.
                    popmoi("sondage", surveyInfo.getRewardValue() * 40 / 100);
                })
                .indicatorPosition(Position.MIDDLE_RIGHT).offerwallMode(true).releaseMode(true).rewardMode(false)
                .build();

        // When the stored current device id differs from the stored old one, the backend is first
        // sent both ids (get-old); otherwise the user is fetched directly with callGetUser.
        if (!SaveSharedPreferences.getPrefUserIdFa(this).equals(SaveSharedPreferences.getPrefOldIdFa(this))) {
            callGetUserOld();
        } else {
            callGetUser();
        }

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PreferenceManager.getDefaultSharedPreferences(context);
            }

        };

        // Tapping the credits zone in the action bar logs the tap, then opens the credits history
        // through callHistoCredit.
        llZoneCredits.setOnClickListener(v0 -> {
            Track.getOurInstance().trackItem("StatusBar", "credits", "click");
            callHistoCredit();
        });
    }

    /**
     * Needs onCreate to have built paramsBuilder first; calling it starts Pollfish with those
     * settings.
     */
    public void lancePollfish() {
        Pollfish.initWith(MainActivity.this, paramsBuilder);
    }

    /**
     * Second stage of startup, which reads User.getOurInstance() throughout, so it needs the user
     * instance created in callGetUser. It picks the first screen, shows the blocking and
     * announcement popups when flagged, records this connection, and starts the survey and offer
     * SDKs with the stored device id.
     */
    public void callSuiteInit() {
        debutActivity();
        // A version flag on the user puts the block-app popup over the screen just loaded.
        if (User.getOurInstance().isVersionToChange()) {
            BlockApp();
        }
        // hasPopPub is read from Remote Config; until a fetch has been activated this is the value
        // from remote_config_defaults.
        if (User.getOurInstance().getMfirebaseConfig().getBoolean("hasPopPub")) {
            callPopupPub();
        }

        SaveSharedPreferences.setPrefDateLastCo(MainActivity.this, new Date());

        // Either the stored flag or the user instance is enough to show the premium logo; nothing
        // here reverts it when both are false.
        if (SaveSharedPreferences.getPrefPremium(MainActivity.this) || User.getOurInstance().isPremium()) {
            updateLogoToPremium(true);
        }
        // A count of 0 means first launch: the first-connection screen opens and the count is
        // raised right away, so it does not open again on later starts; its result comes back in
        // onActivityResult under ACTIVITY_FIRST.
        if (SaveSharedPreferences.getPrefNbCo(MainActivity.this) == 0) {
            Intent myIntent = new Intent(MainActivity.this, FirstConnectActivity.class);
            startActivityForResult(myIntent, ACTIVITY_FIRST);
            SaveSharedPreferences.setPrefNbCo(MainActivity.this, SaveSharedPreferences.getPrefNbCo(MainActivity.this) + 1);
        }

        // TapResearch, TheoremReach and Fyber all receive the same stored device id as their user
        // id.
        TapResearch.getInstance().setUniqueUserIdentifier(SaveSharedPreferences.getPrefUserIdFa(this));

        TheoremReach.initWithApiKeyAndUserIdAndActivityContext("YOUR_THEOREMREACH_API_KEY",
                SaveSharedPreferences.getPrefUserIdFa(this), MainActivity.this);
        TheoremReach.getInstance().setTheoremReachRewardListener(this);

        Fyber.with("YOUR_FYBER_APP_ID", this)
                .withUserId(SaveSharedPreferences.getPrefUserIdFa(this))
                .withSecurityToken("YOUR_FYBER_SECURITY_TOKEN")
                .start();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from the store page counts, whatever resultCode is: the rated flag is stored
        // at once, and 2000 ms later the date is set on the user and rate-app is sent to the
        // backend.
        if (requestCode == ACTIVITY_RATEAPP) {
            SaveSharedPreferences.setPrefRate(MainActivity.this, true);
            new Handler().postDelayed(() -> {
                // Errors while building or starting the request are logged and not retried, while
                // the rated flag stays stored.
                try {
                    User.getOurInstance().setLastRateApp(new Date());
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", User.getOurInstance().getIdUser());
                    AppelAsync appelAsync = new AppelAsync(getString(R.string.backserver_urlRate), params,
                            "rate-app", MainActivity.this);
                    appelAsync.execute();
                } catch (Exception e) {
                    Log.e(TAG, "callReceiveCredits: " + e.getMessage());
                }

            }, 2000);
        }

        // First-connection screen returned: with the "hasparrain" extra true the share popup
        // follows, otherwise the welcome popup, both 2000 ms later. A null data intent counts as
        // no extra and gives welcome.
        if (requestCode == ACTIVITY_FIRST) {
            try {
                final boolean hasParain = data != null && data.getBooleanExtra("hasparrain", false);

                new Handler().postDelayed(() -> {
                    if (hasParain) {
                        popmoi("share", 0);
                    } else {
                        popmoi("welcome", 0);
                    }
                }, 2000);
            } catch (Exception e) {
                Log.e(TAG, "onActivityResult: " + e.getMessage());
            }

        }
    }

    /**
     * Prepares Remote Config, creates the user singleton and asks the backend for the user with
     * device details. Settings and defaults are set before the fetch, and the fetch is
     * asynchronous, so User.initInstance receives the config object while its values may still be
     * the defaults.
     */
    public void callGetUser() {
        FirebaseApp.initializeApp(this);
        FirebaseRemoteConfig mfirebaseConfig = FirebaseRemoteConfig.getInstance();
        // 3600 seconds: a fetch within an hour of the previous one is served from the cache
        // instead of the network.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        mfirebaseConfig.setConfigSettingsAsync(configSettings);
        mfirebaseConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        fetchWelcome(this, mfirebaseConfig);

        User.initInstance(SaveSharedPreferences.getPrefUserIdFa(MainActivity.this), mfirebaseConfig);
        Map<String, Object> params = new HashMap<>();
        params.put("idfa", SaveSharedPreferences.getPrefUserIdFa(MainActivity.this));
        params.put("device", "android");
        params.put("info_tel", Build.BRAND + " " + Build.MODEL);
        params.put("version", "1.42");
        params.put("isRooted", 0);
        params.put("deviceId", Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        AppelAsync taskGetUser = new AppelAsync(getString(R.string.backserver_urlUserGet),
                params, "get-user", this);
        taskGetUser.execute();

        // The credits last stored on the device are shown right away, before the backend has
        // replied.
        setTextCredits(SaveSharedPreferences.getPrefCredits(MainActivity.this));
    }

    /**
     * Keeps three places in step: the user instance, the stored string and the label. With valCrd
     * 150 the preference becomes "150" and the label shows that value read back from storage.
     */
    public void updateValueCredits(int valCrd) {
        User.getOurInstance().setCredits(valCrd);
        SaveSharedPreferences.setPrefCredits(MainActivity.this, valCrd + "");

        setTextCredits(SaveSharedPreferences.getPrefCredits(MainActivity.this));
    }

    private void fetchWelcome(Activity contexte, FirebaseRemoteConfig mfirebaseConfig) {

        // A failed fetch is only logged; the previously active or default values keep being
        // served.
        mfirebaseConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (!task.isSuccessful()) {
                    Log.e("MainActivity", "onComplete: ");
                }
            }
        });
    }

    /**
     * Only a true argument has an effect, swapping in the gold logo and showing the premium text;
     * false leaves the current look in place.
     */
    public void updateLogoToPremium(boolean loadCpl) {
        if (loadCpl) {
            imageView2.setImageResource(R.drawable.logo_cochon_ico_gold);
            premText.setVisibility(View.VISIBLE);
        }
    }

    public void setTextCredits(String valeur) {
        creditValue.setText(valeur + "");
    }

    /**
     * Users flagged by isChomeur start on the CPLChomeur screen, others on home; the home tab
     * repeats the same choice.
     */
    public void debutActivity() {
        if (User.getOurInstance().isChomeur()) {
            loadFragByTag(FRAG_CHOMEUR_CPL);
        } else {
            loadFragByTag(FRAG_HOME);
        }
    }


    /**
     * The TheoremReach amount passes through montantVerifPremium before being sent to the backend
     * as receive-credits with source "Sondage valide".
     */
    @Override
    public void onReward(int ammount) {
        Log.d(TAG, "onReward: " + ammount);
        callReceiveCredits("Sondage valide", montantVerifPremium(ammount));

    }
    /**
     * Every tab first empties the back stack, so overlays pushed by addFrag are dropped before the
     * root screen shows. Returning true lets the bar mark the item as selected; an unknown item id
     * returns false and leaves the selection as it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {
        switch (item.getItemId()) {
            case R.id.navigation_cpl:
                clearBackStack();
                loadFragByTag(FRAG_CPL);
                return true;
            case R.id.navigation_home:
                clearBackStack();
                if (User.getOurInstance().isChomeur()) {
                    loadFragByTag(FRAG_CHOMEUR_CPL);
                } else {
                    loadFragByTag(FRAG_HOME);
                }
                return true;
            case R.id.navigation_params:
                clearBackStack();
                loadFragByTag(FRAG_SETTINGS);
                return true;
            case R.id.navigation_payments:
                clearBackStack();
                loadFragByTag(FRAG_PAYMENT);
                return true;
            case R.id.navigation_share:
                clearBackStack();
                loadFragByTag(FRAG_SHARE);
                return true;
        }
        return false;
    };

    /**
     * Shows the screen for a tag only if no fragment with that tag is in the manager; an existing
     * one is left untouched, title included. A new one is chosen by the switch, given its title
     * and installed with replaceFrag, so it gets no back-stack entry. Only FRAG_HOME, FRAG_CPL,
     * FRAG_UNIQ_CPL, FRAG_CHOMEUR_CPL, FRAG_SHARE, FRAG_PAYMENT, FRAG_SETTINGS and FRAG_PROFILE
     * have a case.
     */
    private void loadFragByTag(String tag) {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            Log.d(TAG, tag + " not found, creating a new one.");
            switch (tag) {
                case FRAG_HOME:
                    setTitle(R.string.title_home);
                    fragment = new HomeFrag();
                    break;
                case FRAG_CPL:
                    setTitle(R.string.title_cpl);
                    fragment = new CPLFrag();
                    break;
                case FRAG_UNIQ_CPL:
                    setTitle(R.string.title_cpl);
                    fragment = new CPLFirst();
                    break;
                case FRAG_CHOMEUR_CPL:
                    setTitle(R.string.title_cpl);
                    fragment = new CPLChomeur();
                    break;
                case FRAG_SHARE:
                    setTitle(R.string.title_share);
                    fragment = new ShareFrag();
                    break;
                case FRAG_PAYMENT:
                    setTitle(R.string.title_payment);
                    fragment = new PaymentFrag();
                    break;
                case FRAG_SETTINGS:
                    setTitle(R.string.title_params);
                    fragment = new SettingsFrag();
                    break;
                // This case sets the support action bar's own title, not the custom titleBar that
                // the overridden setTitle writes to.
                case FRAG_PROFILE:
                    getSupportActionBar().setTitle(R.string.title_params);
                    fragment = new ProfileFrag();
                    break;
            }

            replaceFrag(fragment, tag);
        } else {
            Log.d(TAG, tag + " found.");
        }
    }

    /**
     * The result arrives in requestCallback, which opens the offer wall when offers are available.
     */
    public void fyberOfferWall() {
        Track.getOurInstance().trackItem("HomeScreen", "fyber", "click");
        OfferWallRequester.create(requestCallback).request(this);
    }

    /**
     * Opens an offer page in an external app; its query string carries the publisher id, a
     * timestamp, its hash, the user id, carrier, connection type, language, device id and age.
     */
    public void mobSuccessWall() {
        Track.getOurInstance().trackItem("HomeScreen", "mobsuccess", "click");
        Map<String, String> params;

        params = new HashMap<>();
        params.put("pubid", getString(R.string.mobSuccessPubid));

        // Seconds since the epoch as a decimal string; the same string is both sent and hashed, so
        // the two always match.
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        Log.d(TAG, "mobSuccessWall: " + timestamp);
        params.put("timestamp", timestamp);

        // SHA1 of the timestamp followed by the API key
        String hash;
        try {
            hash = AeSimpleSHA1.SHA1(timestamp + getString(R.string.mobSuccessApiKey));
            params.put("hash", hash);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            Log.e(TAG, "mobSuccessWall: ", e);
        }


        params.put("userid", SaveSharedPreferences.getPrefUserId(this));
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkOperator gives the MCC followed by the MNC, such as "12345"; splitting after 3
        // characters and joining again gives back "123" + "45" = "12345". An empty value leaves
        // carrier out of the URL.
        String ope = tm.getNetworkOperator();
        if (!TextUtils.isEmpty(ope)) {
            String mcc = ope.substring(0, 3);
            String mnc = ope.substring(3);
            params.put("carrier", mcc + mnc);
        }
        params.put("connection_type", AeSimpleSHA1.getNetworkClass(this));
        // Keeps the first two characters of the default locale, so "fr_FR" gives "fr".
        params.put("locale", Locale.getDefault().toString().substring(0, 2));

        params.put("gaid", SaveSharedPreferences.getPrefUserIdFa(this));
        params.put("user_age", User.getOurInstance().getAge());

        String url = "";

        // HashMap iteration order is unspecified, so parameter order in the URL can vary; each
        // pair ends with "&", leaving one after the last, as in "pubid=x&timestamp=y&".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url += entry.getKey() + "=" + entry.getValue() + "&";
        }
        // The pairs are appended directly to the base URL from resources, so that string must
        // already end where a query can start.
        callWebViewMob(getString(R.string.mobSuccessUrl) + url);
    }

    /**
     * The stored device id is appended to the base URL and the page opens in the in-app
     * WebviewFrag, on the back stack.
     */
    public void showAyetWall() {
        Track.getOurInstance().trackItem("HomeScreen", "ayet", "click");
        callWebView(getString(R.string.ayetUrl) + SaveSharedPreferences.getPrefUserIdFa(this));
    }

    /**
     * Takes a string resource id and writes it into the custom action-bar title, so the titles
     * chosen in loadFragByTag land there rather than in the activity title.
     */
    @Override
    public void setTitle(int valeur) {
        titleBar.setText(valeur);
    }

    public void callCpl() {

        // Requests offers only while the cache is empty; otherwise the cached list goes straight
        // to the CPLFrag registered under FRAG_CPL, so that fragment must already be in place. The
        // cplRiche flag comes from the user instance.
        if (myCplItems.size() == 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("idfaa", User.getOurInstance().getIdfa());
            params.put("device", "android");
            params.put("cplRiche", User.getOurInstance().isRiche());

            AppelAsync taskVerifRef = new AppelAsync(getString(R.string.backserver_urlCplGet),
                    params, "get-cpl", this);
            taskVerifRef.execute();
        } else {
            CPLFrag etNf = (CPLFrag) getSupportFragmentManager().findFragmentByTag(FRAG_CPL);

            etNf.alimListCpl(myCplItems);
        }
    }

    /**
     * Asks the backend for announcement popup data for this user id; alimPopupPub is the method
     * that displays such data.
     */
    public void callPopupPub() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", User.getOurInstance().getIdUser());


        AppelAsync taskVerifRef = new AppelAsync(getString(R.string.backserver_urlCplPopup),
                params, "get-cpl-pop", this);
        taskVerifRef.execute();
    }

    /**
     * callCplUniq and callCplChomeur use the same URL and parameters; only the label differs,
     * get-cpl-uniq versus get-cpl-chomeur.
     */
    public void callCplUniq() {
        Map<String, Object> params = new HashMap<>();
        params.put("idfaa", User.getOurInstance().getIdfa());
        params.put("device", "android");

        AppelAsync taskVerifRef = new AppelAsync(getString(R.string.backserver_urlCplGetUniq),
                params, "get-cpl-uniq", this);
        taskVerifRef.execute();
    }

    /**
     * Sends only the user's connection count, with no user id.
     */
    public void callCplHome() {
        Map<String, Object> params = new HashMap<>();

        params.put("nbConnexion", User.getOurInstance().getNb_connexion());

        AppelAsync taskVerifRef = new AppelAsync(getString(R.string.backserver_urlCplGetHome),
                params, "get-cpl-home", this);
        taskVerifRef.execute();
    }

    public void callCplChomeur() {
        Map<String, Object> params = new HashMap<>();
        params.put("idfaa", User.getOurInstance().getIdfa());
        params.put("device", "android");

        AppelAsync taskVerifRef = new AppelAsync(getString(R.string.backserver_urlCplGetUniq),
                params, "get-cpl-chomeur", this);
        taskVerifRef.execute();
    }

    /**
     * Sends the old and current device ids together under the get-old label.
     */
    public void callGetUserOld() {
        Map<String, Object> params = new HashMap<>();
        params.put("oldidfa", SaveSharedPreferences.getPrefOldIdFa(MainActivity.this));
        params.put("idfa", SaveSharedPreferences.getPrefUserIdFa(MainActivity.this));
        AppelAsync taskVerifRef = new AppelAsync(getString(R.string.backserver_urlUserOld),
                params, "get-old", this);
        taskVerifRef.execute();
    }

    /**
     * Serves history from cache when histoCredits is set, otherwise fetches it. TAGF picks the
     * request label (FRAG_CREDITS gives get-histo-credit, anything else get-histo) and, with
     * cached data, which fragment receives which list; a missing fragment gets nothing.
     */
    public void callHistoPaiement(String TAGF) {

        if (histoCredits == null) {
            Map<String, Object> params = new HashMap<>();
            params.put("userId", SaveSharedPreferences.getPrefUserId(MainActivity.this));
            AppelAsync taskVerifRef = new AppelAsync(getString(R.string.backserver_urlHistoGet),
                    params, TAGF.equals(FRAG_CREDITS) ? "get-histo-credit" : "get-histo", this);
            taskVerifRef.execute();
        } else {
            if (TAGF.equals(FRAG_PAYMENT)) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAGF);
                if (fragment != null) {
                    ((PaymentFrag) fragment).alimListHisto(histoPaiement);
                }
            } else {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAGF);
                if (fragment != null) {
                    ((CreditsFrag) fragment).alimListHisto(histoCredits);
                }
            }

        }

    }

    public void validGainPopup(String name) {
        // The Remote Config string nbCreditsReviewProfil is parsed as an integer, so it must hold
        // digits only: "50" gives a 50-credit popup under the given name, while non-numeric text
        // throws NumberFormatException.
        int creditsProfil = Integer.valueOf(User.getOurInstance().getMfirebaseConfig().getString("nbCreditsReviewProfil"));
        popmoi(name, creditsProfil);
    }

    /**
     * Rebuilds both caches from scratch on every call, so the latest server list replaces any
     * older one. Type 0 goes to credits, positive types to payments, negative types to neither:
     * types [0, 2, 0, -1] give two credit lines, one payment line and one dropped.
     */
    public void alimHisto(ArrayList<HistoryLine> histoLs, String from) {
        histoCredits = new ArrayList<>();
        histoPaiement = new ArrayList<>();
        for (HistoryLine el : histoLs) {
            if (el.getType() == 0) {
                histoCredits.add(el);
            }
            if (el.getType() > 0) {
                histoPaiement.add(el);
            }
        }
        // The label "get-histo" sends payments to PaymentFrag; any other label sends credits to
        // CreditsFrag. Either fragment is skipped when not present.
        if (from.equals("get-histo")) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAG_PAYMENT);
            if (fragment != null) {
                ((PaymentFrag) fragment).alimListHisto(histoPaiement);
            }
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAG_CREDITS);
            if (fragment != null) {
                ((CreditsFrag) fragment).alimListHisto(histoCredits);
            }
        }
    }

    /**
     * Appends to the offer cache, so the same items received twice appear twice, then tries the
     * CPLFrag under FRAG_CPL. A missing fragment makes the call on null throw and a different type
     * makes the cast throw; either way a fresh CPLFrag is installed and gets the same list 1200 ms
     * later. If the activity is finishing, replaceFrag returns false and the list is not shown.
     */
    public void alimCpl(ArrayList<Cpl> cplItems) {
        myCplItems.addAll(cplItems);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAG_CPL);
        try {
            ((CPLFrag) fragment).alimListCpl(cplItems);
        } catch (Exception e) {
            Log.e(TAG, "alimCpl: " + e.getMessage());
            final CPLFrag frag = new CPLFrag();

            if (replaceFrag(frag, FRAG_CPL)) {
                new Handler().postDelayed(() -> {
                    frag.alimListCpl(cplItems);
                }, 1200);
            }
        }
    }

    /**
     * Same fall-back as alimCpl for the CPLChomeur screen, but with a single offer and no caching.
     */
    public void alimCplChomeur(final Cpl cpl) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAG_CHOMEUR_CPL);
        try {
            ((CPLChomeur) fragment).alimCplUniq(cpl);
        } catch (Exception e) {
            Log.e(TAG, "alimCpl: " + e.getMessage());
            final CPLChomeur frag = new CPLChomeur();

            if (replaceFrag(frag, FRAG_CHOMEUR_CPL)) {
                new Handler().postDelayed(() -> {
                    frag.alimCplUniq(cpl);
                }, 1200);
            }
        }
    }

    /**
     * Same pattern for CPLFirst, which also receives this activity along with the offer.
     */
    public void alimCplUniq(final Cpl cpl) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAG_UNIQ_CPL);
        try {
            ((CPLFirst) fragment).alimCplUniq(cpl, MainActivity.this);
        } catch (Exception e) {
            Log.e(TAG, "alimCpl: " + e.getMessage());
            final CPLFirst frag = new CPLFirst();

            if (replaceFrag(frag, FRAG_UNIQ_CPL)) {
                new Handler().postDelayed(() -> {
                    frag.alimCplUniq(cpl, MainActivity.this);
                }, 1200);
            }
        }
    }

    /**
     * The screen is darkened first, then a PopupAnnonce is built for this activity with the popup
     * data; no reference to it is kept here.
     */
    public void alimPopupPub(PopupPub popup) {

        beDark();
        PopupAnnonce popupAnnonce = new PopupAnnonce(MainActivity.this, popup);
    }

    /**
     * Fetches click-to-win items for the stored user id; alimClick is the method that hands such
     * items to ClicWinFrag.
     */
    public void callClick() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", SaveSharedPreferences.getPrefUserId(MainActivity.this));

        AppelAsync taskVerifRef = new AppelAsync(getString(R.string.backserver_urlClick),
                params, "get-click", this);
        taskVerifRef.execute();
    }

    /**
     * Same delivery pattern: the ClicWinFrag under FRAG_CLICK, or a new one installed without a
     * back-stack entry when it is missing or of another type.
     */
    public void alimClick(final ArrayList<ClickWin> cplItems) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAG_CLICK);

        try {
            ((ClicWinFrag) fragment).alimListCpl(cplItems);
        } catch (Exception e) {
            Log.e(TAG, "alimCpl: " + e.getMessage());
            final ClicWinFrag frag = new ClicWinFrag();

            if (replaceFrag(frag, FRAG_CLICK)) {
                new Handler().postDelayed(() -> {
                    frag.alimListCpl(cplItems);
                }, 1200);
            }
        }

    }

    /**
     * Lottery data for the stored user id; alimLot is the matching delivery method.
     */
    public void getLottery() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", SaveSharedPreferences.getPrefUserId(MainActivity.this));

        AppelAsync taskVerifRef = new AppelAsync(getString(R.string.backserver_urlLottery),
                params, "get-lottery", this);
        taskVerifRef.execute();
    }

    /**
     * Sends the given user id and ticket price as value under pay-ticket; the caller supplies the
     * user id instead of it being read from storage.
     */
    public void payTickets(String userId, Integer price) {
        Track.getOurInstance().trackItem("LotteryScreen", "ticket", "click");
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("value", price);

        AppelAsync taskVerifRef = new AppelAsync(getString(R.string.backserver_urlPayTicket),
                params, "pay-ticket", this);
        taskVerifRef.execute();
    }

    /**
     * Passes the ticket count, as a string, to the LotteryFrag, with the same fall-back to a fresh
     * fragment after 1200 ms.
     */
    public void payFragTicket(final String nbTicket) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAG_LOTTERY);

        try {
            ((LotteryFrag) fragment).payTicket(nbTicket);
        } catch (Exception e) {
            Log.e(TAG, "alimCpl: " + e.getMessage());
            final LotteryFrag frag = new LotteryFrag();

            if (replaceFrag(frag, FRAG_LOTTERY)) {
                new Handler().postDelayed(() -> {
                    frag.payTicket(nbTicket);
                }, 1200);
            }
        }
    }

    /**
     * Delivers lottery data to LotteryFrag; payFragTicket and alimLot both rely on the
     * FRAG_LOTTERY tag.
     */
    public void alimLot(final Lottery lots) {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAG_LOTTERY);

        try {
            ((LotteryFrag) fragment).alimListCpl(lots);
        } catch (Exception e) {
            Log.e(TAG, "alimCpl: " + e.getMessage());
            final LotteryFrag frag = new LotteryFrag();

            if (replaceFrag(frag, FRAG_LOTTERY)) {
                new Handler().postDelayed(() -> {
                    frag.alimListCpl(lots);
                }, 1200);
            }
        }
    }

    /**
     * The ranking request carries no parameters at all.
     */
    public void callClass() {
        Map<String, Object> params = new HashMap<>();
        AppelAsync taskVerifRef = new AppelAsync(getString(R.string.backserver_urlClassPay),
                params, "get-classPay", this);
        taskVerifRef.execute();
    }

    /**
     * The moi string travels with the list to ClassementFrag, through the same missing-fragment
     * fall-back.
     */
    public void alimClass(final ArrayList<ClassPaiement> cplItems, final String moi) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAG_CLASS);

        try {
            ((ClassementFrag) fragment).alimListCpl(cplItems, moi);
        } catch (Exception e) {
            Log.e(TAG, "alimCpl: " + e.getMessage());
            final ClassementFrag frag = new ClassementFrag();

            if (replaceFrag(frag, FRAG_CLASS)) {
                new Handler().postDelayed(() -> {
                    frag.alimListCpl(cplItems, moi);
                }, 1200);
            }
        }
    }

    /**
     * Overlay screens such as this one go on the back stack under their tag, so back returns to
     * the screen below.
     */
    public void callHowTo() {
        Track.getOurInstance().trackItem("SettingScreen", "HowTo", "click");
        HowToFrag frag = new HowToFrag();
        addFrag(frag, "howto_frag");
    }

    /**
     * Pending credits above zero first raise a fyber popup with that amount, but only while the
     * activity is neither finishing nor destroyed; the credits history screen opens in every case.
     */
    public void callHistoCredit() {
        if (User.getOurInstance().getCredits_pending() > 0) {
            boolean isActive = !this.isFinishing() && !this.isDestroyed();
            if (isActive) {
                popmoi("fyber", User.getOurInstance().getCredits_pending());
            }
        }
        CreditsFrag frag = new CreditsFrag();
        addFrag(frag, FRAG_CREDITS);
    }

    /**
     * The url goes to the fragment in its arguments under "url", so it is kept when the fragment
     * is re-created; the fragment is pushed on the back stack as webview_frag.
     */
    public void callWebView(String url) {
        Log.d(TAG, "callWebView: " + url);
        WebviewFrag frag = new WebviewFrag();
        Bundle args = new Bundle();
        args.putString("url", url);
        frag.setArguments(args);
        addFrag(frag, "webview_frag");
    }

    /**
     * WebviewFrag hands its WebView over, so the back key goes back in the page's history first.
     */
    public void setmWebview(WebView webview) {
        mWebview = webview;
    }

    /**
     * Unlike callWebView, hands the url to whatever app handles ACTION_VIEW, leaving this app.
     */
    public void callWebViewMob(String urls) {
        Log.e(TAG, "callWebViewMob: " + urls);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls)));
    }

    public void roueFrag() {
        WheelFrag frag = new WheelFrag();
        addFrag(frag, "wheel_frag");
    }

    /**
     * Both lancePremium variants pass isCredit in the arguments; this one pushes PremiumFrag on
     * the back stack, while lancePremium2 replaces the current screen with no back-stack entry.
     */
    public void lancePremium(final boolean isCredit) {
        PremiumFrag frag = new PremiumFrag();
        Bundle args = new Bundle();
        args.putBoolean("isCredit", isCredit);
        frag.setArguments(args);
        addFrag(frag, "premium_frag");
    }

    public void lancePremium2(final boolean isCredit) {
        PremiumFrag frag = new PremiumFrag();
        Bundle args = new Bundle();
        args.putBoolean("isCredit", isCredit);
        frag.setArguments(args);
        replaceFrag(frag, "premium_frag");
    }

    /**
     * Premium paid with credits goes through the backend by user id, apart from the store purchase
     * path handled by purchasesUpdatedListener.
     */
    public void callPremiumCredits() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", SaveSharedPreferences.getPrefUserId(MainActivity.this));

        AppelAsync task = new AppelAsync(getString(R.string.backserver_urlPremiumCredits), params,
                "become-premium-credits", this);
        task.execute();
    }

    /**
     * Google Play Billing: once connected, asks the store for the "premium" in-app product and
     * keeps its details (price, purchase flow).
     */
    private void initBilling() {
        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener)
                .enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The product is queried only after a successful connection; on any other code
                // mSkuDetail stays null. Only the first result of the one-item list is kept.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SkuDetailsParams skuParams = SkuDetailsParams.newBuilder()
                            .setSkusList(Collections.singletonList("premium"))
                            .setType(BillingClient.SkuType.INAPP).build();
                    billingClient.querySkuDetailsAsync(skuParams, (result, skuDetailsList) -> {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            mSkuDetail = skuDetailsList.get(0);
                        }
                    });
                }
            }

            // Disconnection is only logged; any mSkuDetail already read is kept.
            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * The premium price the store knows, or "" when it told none.
     */
    public String getmSkuDetail() {
        return mSkuDetail != null ? mSkuDetail.getPrice() : "";
    }

    /**
     * With no product details, a toast says the purchase is unavailable and no flow starts;
     * otherwise the store sheet opens, and its outcome reaches purchasesUpdatedListener.
     */
    public void lanceAchatInAppPremium() {
        if (mSkuDetail == null) {
            Toast.makeText(this, getString(R.string.msgAchatIndisponible), Toast.LENGTH_LONG).show();
            return;
        }
        billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(mSkuDetail).build());
    }

    /**
     * The block-app popup carries no amount; callSuiteInit calls this when the user instance flags
     * the version.
     */
    public void BlockApp() {
        popmoi("block-app", 0);
    }

    /**
     * fillProfile, goToPyramid, goToClickWin, goToLottery, goToClassPay and callSondage share one
     * shape: log the tap with Track, then push a new fragment on the back stack with addFrag under
     * its tag.
     */
    public void fillProfile() {
        Track.getOurInstance().trackItem("HomeScreen", "editProfile", "click");
        ProfileFrag frag = new ProfileFrag();
        addFrag(frag, FRAG_PROFILE);
    }

    public void goToPyramid() {
        Track.getOurInstance().trackItem("HomeScreen", "pyramid", "click");
        PyramidFrag frag = new PyramidFrag();
        addFrag(frag, FRAG_PYRAMID);
    }

    public void goToClickWin() {
        Track.getOurInstance().trackItem("HomeScreen", "clic&win", "click");
        ClicWinFrag frag = new ClicWinFrag();
        addFrag(frag, FRAG_CLICK);
    }

    public void goToLottery() {
        Track.getOurInstance().trackItem("HomeScreen", "lottery", "click");
        LotteryFrag frag = new LotteryFrag();
        addFrag(frag, FRAG_LOTTERY);
    }

    public void goToClassPay() {
        Track.getOurInstance().trackItem("SettingScreen", "classement", "click");
        ClassementFrag frag = new ClassementFrag();
        addFrag(frag, FRAG_CLASS);
    }

    public void callSondage() {
        Track.getOurInstance().trackItem("HomeScreen", "sondage", "click");
        SondageFrag frag = new SondageFrag();
        addFrag(frag, "sondage_frag");
    }

    /**
     * Puts idParain on the clipboard as plain text and confirms with a short Snackbar anchored on
     * the given view.
     */
    public void shareApp(String idParain, View view) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("simple text", idParain);
        clipboard.setPrimaryClip(clip);
        Snackbar snackbar = Snackbar.make(view, getString(R.string.msgSnackCopy), Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request code is handled. The map starts with WRITE_EXTERNAL_STORAGE at
        // 0 and is then overwritten by the returned results; 0 equals
        // PackageManager.PERMISSION_GRANTED, and a denied result is -1.
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            Map<String, Integer> perms = new HashMap<String, Integer>();

            // Initial
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }

            if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {

                try {

                    Track.getOurInstance().trackItem("ShareScreen", "shareAfterGrant", "click");
                    // A ShareFrag that is missing or of another type makes this line or the next
                    // throw; the catch records shareError instead of sharing.
                    final ShareFrag shareF = (ShareFrag) getSupportFragmentManager().findFragmentByTag(FRAG_SHARE);

                    shareF.shareMyNameImg();

                } catch (Exception e) {
                    Track.getOurInstance().trackItem("ShareScreen", "shareError", "click");
                    Log.e(TAG, "onRequestPermissionsResult: " + e.getMessage());
                }

            } else {
                Track.getOurInstance().trackItem("ShareScreen", "shareFailed", "click");
            }
        }

    }

    /**
     * payant picks both URL and label: true sends to backserver_urlUserUpd as upd-profile, false
     * to backserver_urlUserUpdPayed as upd-profile-paye. Email and age go out as given.
     */
    public void profileUpd(final boolean payant, String mail, String age) {
        Track.getOurInstance().trackItem("ProfileScreen", "editProfile", "click");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", SaveSharedPreferences.getPrefUserId(MainActivity.this));
        params.put("email", mail);
        params.put("age", age);
        Log.d(TAG, "profileUpd: " + payant);
        int url = payant ? R.string.backserver_urlUserUpd : R.string.backserver_urlUserUpdPayed;
        String tag = payant ? "upd-profile" : "upd-profile-paye";

        AppelAsync taskUpd = new AppelAsync(getString(url), params, tag, this);
        taskUpd.execute();
    }

    /**
     * Loads the share screen directly, then ticks the bar item at position 2 by hand; setChecked
     * only moves the highlight, so the tab listener does not run again. The index must match the
     * share item's place in the menu.
     */
    public void callShareTab() {
        Track.getOurInstance().trackItem("HomeScreen", "share", "click");

        loadFragByTag(FRAG_SHARE);

        navigation.getMenu().getItem(2).setChecked(true);
    }

    /**
     * Same approach for the offers tab, ticked at position 1.
     */
    public void callgoToOffres() {
        Track.getOurInstance().trackItem("PyramidScreen", "cpl", "click");

        loadFragByTag(FRAG_CPL);

        navigation.getMenu().getItem(1).setChecked(true);
    }

    /**
     * Home is ticked at position 0, and here it always loads the plain home screen, without the
     * isChomeur check the home tab makes.
     */
    public void callgoToHome() {

        loadFragByTag(FRAG_HOME);

        navigation.getMenu().getItem(0).setChecked(true);
    }

    /**
     * Delivers one offer to HomeFrag.homeCpl, with the same fall-back to a new HomeFrag after 1200
     * ms.
     */
    public void callAlimHome(final Cpl c) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAG_HOME);
        try {
            ((HomeFrag) fragment).homeCpl(c);
        } catch (Exception e) {
            Log.e(TAG, "alimCpl: " + e.getMessage());
            final HomeFrag frag = new HomeFrag();

            if (replaceFrag(frag, FRAG_HOME)) {
                new Handler().postDelayed(() -> {
                    frag.homeCpl(c);
                }, 1200);
            }

        }
    }

    /**
     * Opens the store page for this package through a market: URI under ACTIVITY_RATEAPP, so
     * returning triggers the rating branch of onActivityResult.
     */
    public void rateApp() {
        Track.getOurInstance().trackItem("HomeScreen", "rateApp", "click");
        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())), ACTIVITY_RATEAPP);
    }

    /**
     * Swaps the container's content without a back-stack entry. commitAllowingStateLoss lets it
     * run even after state has been saved, and executePendingTransactions applies it at once so
     * the fragment is attached before the method returns. Returns false, doing nothing, when the
     * activity is finishing or destroyed; the alim* methods use that to skip their delayed
     * delivery.
     */
    private boolean replaceFrag(Fragment fragment, String tag) {
        boolean isActive = !this.isFinishing() && !this.isDestroyed();
        if (isActive) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragContainer, fragment, tag).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Overlay counterpart of replaceFrag: same container, an open transition and a back-stack
     * entry named by the tag. It uses commit(), which throws IllegalStateException once state has
     * been saved, and it makes no finishing check.
     */
    private void addFrag(Fragment fragment, String tag) {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragContainer, fragment, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        ft.addToBackStack(tag);
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Starts a wheel spin with the stored user id and the bet; errors while building or starting
     * the request are only logged.
     */
    public void LanceRoue(int bet) {
        try {
            Track.getOurInstance().trackItem("WheelScreen", "launch", "click");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userId", SaveSharedPreferences.getPrefUserId(MainActivity.this));
            params.put("bet", bet);

            AppelAsync task = new AppelAsync(getString(R.string.backserver_urlLaunchWheel), params,
                    "launch-wheel", this);
            task.execute();
        } catch (Exception e) {
            Log.e(TAG, "callTap: " + e.getMessage());
        }

    }

    /**
     * Reports a click on an offer by its id alone, with no user id.
     */
    public void setClickCPL(String cplId) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("cplId", cplId);

            AppelAsync task = new AppelAsync(getString(R.string.backserver_urlCplClick), params,
                    "set-click-cpl", this);
            task.execute();
        } catch (Exception e) {
            Log.e(TAG, "callTap: " + e.getMessage());
        }

    }

    /**
     * Opens the TheoremReach reward center only when it reports a survey available; otherwise a
     * French toast says none is available for now.
     */
    public void lanceTheorem() {

        if (TheoremReach.getInstance().isSurveyAvailable()) {
            TheoremReach.getInstance().showRewardCenter();
        } else {
            Toast.makeText(this, "Pas de sondage disponible pour le moment", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the wheel result; unlike LanceRoue it takes the user id from the user instance, and
     * logs the bet as the Track value.
     */
    public void ResultRoue(int bet) {
        try {
            Track.getOurInstance().trackItem("WheelScreen", "result", String.valueOf(bet));

            Map<String, Object> params = new HashMap<>();
            params.put("userId", User.getOurInstance().getIdUser());
            params.put("bet", bet);

            AppelAsync task = new AppelAsync(getString(R.string.backserver_urlResultWheel), params,
                    "result-wheel", this);
            task.execute();
        } catch (Exception e) {
            Log.e(TAG, "callTap: " + e.getMessage());
        }
    }

    /**
     * True when the stored video date falls on today's calendar day in the default time zone. Year
     * and day of year must both match, so day 45 of one year and day 45 of the next give false,
     * while two times hours apart on the same day give true.
     */
    public static boolean isSameDay(Activity act) {
        Date dateVideo = SaveSharedPreferences.getDateVideo(act);
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(dateVideo);
        cal2.setTime(new Date());
        boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

        return sameDay;
    }

    /**
     * The stored video count goes up before the ad is shown, whether or not it is watched to the
     * end; the reward itself comes from unityAdsListener.
     */
    public void lancePub() {
        SaveSharedPreferences.setPrefNbVideo(MainActivity.this, SaveSharedPreferences.getPrefNbVideo(MainActivity.this) + 1);
        UnityAds.show(this, "rewardedVideo");
    }

    /**
     * Sends a credit gain with its source label; the amount goes out as given, so callers such as
     * onReward adjust it first.
     */
    public void callReceiveCredits(String source, int valeur) {

        try {
            Map<String, Object> params = new HashMap();
            params.put("userId", SaveSharedPreferences.getPrefUserId(MainActivity.this));
            params.put("value", valeur);
            params.put("source", source);

            AppelAsync task = new AppelAsync(getString(R.string.backserver_urlReceive), params, "receive-credits", this);
            task.execute();
        } catch (Exception e) {
            Log.e(TAG, "callReceiveCredits: " + e.getMessage());
        }
    }

    /**
     * Asks the backend to reset pending credits for the stored user id, under the label TOTO.
     */
    public void callResetPending() {
        try {
            Map<String, Object> params = new HashMap();
            params.put("userId", SaveSharedPreferences.getPrefUserId(MainActivity.this));


            AppelAsync task = new AppelAsync(getString(R.string.backserver_urlReset), params, "TOTO", this);
            task.execute();
        } catch (Exception e) {
            Log.e(TAG, "callreset: " + e.getMessage());
        }
    }

    /**
     * Marks an announcement popup as read for the stored user id.
     */
    public void callReadPopup(String idPopup) {
        try {
            Map<String, Object> params = new HashMap();
            params.put("userId", SaveSharedPreferences.getPrefUserId(MainActivity.this));
            params.put("popupId", idPopup);

            AppelAsync task = new AppelAsync(getString(R.string.backserver_urlReadPopup), params, "READ", this);
            task.execute();
        } catch (Exception e) {
            Log.e(TAG, "callreset: " + e.getMessage());
        }
    }

    /**
     * Same store-page launch as rateApp, without the Track call.
     */
    public void callReceiveRateApp(String source, int valeur) {
        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())), ACTIVITY_RATEAPP);

    }

    /**
     * The daily-reward date is set on the user before the request leaves, so it stays set even if
     * the request fails.
     */
    public void callReceiveDaily(String source, int valeur) {
        try {
            User.getOurInstance().setLastDailyReward(new Date());
            Map<String, Object> params = new HashMap();
            params.put("userId", User.getOurInstance().getIdUser());
            params.put("value", valeur);
            params.put("source", source);

            AppelAsync task = new AppelAsync(getString(R.string.backserver_urlDaily), params, "receive-daily", this);
            task.execute();
        } catch (Exception e) {
            Log.e(TAG, "callReceiveCredits: " + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        // TheoremReach is told of pause and resume in step with this activity's lifecycle.
        super.onPause();
        TheoremReach.getInstance().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        TheoremReach.getInstance().onResume(this);
    }

    /**
     * popBackStack only queues a pop, so the count does not change during the loop and one pop is
     * queued per entry: with 3 entries, 3 pops run afterwards and the stack ends empty.
     */
    private void clearBackStack() {
        final FragmentManager manager = getSupportFragmentManager();

        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }
    }

    /**
     * When the WebView has pages behind the current one (index above 0), back goes to the previous
     * page; otherwise the normal handling pops the back stack or closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (mWebview != null && mWebview.copyBackForwardList().getCurrentIndex() > 0) {
            mWebview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onAdAvailable(Intent intent) {
            offerwallIntent = intent;
            Log.d(TAG, "Offers are available");
            // The offer wall opens as an activity for result under request code 1811, apart from
            // the two ACTIVITY_ codes.
            startActivityForResult(offerwallIntent, 1811);
        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            offerwallIntent = null;
            Log.d(TAG, "No ad available");
        }

        @Override
        public void onRequestError(RequestError requestError) {
            offerwallIntent = null;
            Log.d(TAG, "Something went wrong with the request: " + requestError.getDescription());
        }
    };

    /**
     * A premium bought in the store: the backend records it (become-premium) for each purchased one.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        // Any result other than OK, such as a cancelled flow, or a null list ends here with no
        // request.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Purchases in other states, such as pending, are skipped; each purchased one
                // sends its token with the stored user id.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", SaveSharedPreferences.getPrefUserId(MainActivity.this));
                    params.put("purchaseToken", purchase.getPurchaseToken());
                    new AppelAsync(getString(R.string.backserver_urlPremium), params, "become-premium",
                            MainActivity.this).execute();
                }
            }
        }
    };

    /**
     * A rewarded video watched to its end gives the video gift (premium bonus included).
     */
    private final IUnityAdsListener unityAdsListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String placementId) {
        }

        @Override
        public void onUnityAdsStart(String placementId) {
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // Only a completed view of the rewardedVideo placement, the one lancePub shows, pays
            // out; skipped or failed views do nothing. The amount starts from the creditValueVideo
            // integer resource.
            if ("rewardedVideo".equals(placementId) && finishState == UnityAds.FinishState.COMPLETED) {
                popmoi("demande-video", montantVerifPremium(getResources().getInteger(R.integer.creditValueVideo)));
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            Log.e(TAG, "onUnityAdsError: " + error + " " + message);
        }
    };
}
