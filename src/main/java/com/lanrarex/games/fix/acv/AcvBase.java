/*
 * Base activity for the app's screens. It sizes thumbnails to the display and runs a bottom menu
 * for cache clearing, the app list, keyword search and favorites. It also sends remote-database
 * and config requests through native methods on worker threads. Worker results come back through
 * MyViewUpdateHandler, which shows toasts and dialogs, opens screens, toggles the menu and
 * refreshes adapters on the UI thread. Five banner providers load into layouts stacked inside
 * adLayout; each listener updates a per-provider success flag and calls setAdLayoutVisibility,
 * which brings the best-ranked loaded provider forward or collapses the slot. MyAdHandler keeps
 * reloading some banners on timers, and MyHandler drives a repeating Facebook interstitial whose
 * start is guarded by static flags.
 */
package com.lanrarex.games.fix.acv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.DefaultAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdBannerListener;
import com.flurry.android.ads.FlurryAdErrorType;
import com.lanrarex.games.fix.Debug;
import com.lanrarex.games.fix.MyDatabase;
import com.lanrarex.games.fix.MyDatas;
import com.lanrarex.games.fix.MyMenu;
import com.lanrarex.games.fix.MySharedPreferences;
import com.lanrarex.games.fix.R;
import com.lanrarex.games.fix.WPS;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.inmobi.commons.AnimationType;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses must supply the layout ids this class looks up: R.id.main as the menu anchor,
 * R.id.ad_layout, the five provider layouts, and R.id.admobBanner.
 */
public class AcvBase extends Activity {

    static {
        // Loads the native library that implements the connect* methods below; if it cannot be
        // found, class initialization throws UnsatisfiedLinkError and no subclass screen can
        // start.
        System.loadLibrary("test");
    }

    /**
     * Native request helper that takes a relative path or query such as config.json.
     * syncRemoteDBTask and syncTagsTask treat a null result as a failed request. Every shown
     * caller runs it on a worker thread.
     */
    public native String connectRDB(Context aContext, String aUrl);

    public native String connectAppsJson(Context aContext, String aUrl);

    public native String connectRThumbIMG(Context aContext, ImageLoader aImageLoader, String aSrc,
            ImageView aImageView, DisplayImageOptions aDisplayOptions);

    public native String connectRBigIMG(Context aContext, ImageLoader aImageLoader, String aSrc,
            ImageView aImageView, DisplayImageOptions aDisplayOptions,
            ImageLoadingListener aImageLoadingListener,
            ImageLoadingProgressListener aImageLoadingProgressListener);

    public native String connectRAppIcon(Context aContext, ImageLoader aImageLoader, String aSrc,
            ImageView aImageView, DisplayImageOptions aDisplayOptions);

    public static final int GET_FROM_DB_EVERYTIME = 108;

    public static final int PAGENUM = 6;

    /**
     * Design sizes for a 320-pixel-wide reference screen; initApplicationData scales the thumb and
     * outlet heights by screenWidth / 320.
     */
    public static final int THUMB_WIDTH = 160;
    public static final int THUMB_HEIGHT = 120;
    public static final int CATEGORY_IMAGE_WIDTH = 640;
    public static final int CATEGORY_IMAGE_HEIGHT = 120;
    public static final int OUTLET_WIDTH = 160;
    public static final int OUTLET_HEIGHT = 20;

    /**
     * Scaled sizes computed by initApplicationData. They are static, so every activity sees the
     * values from the most recent call.
     */
    public static int thumbWidth;
    public static int thumbHeight;
    public static int outletWidth;
    public static int outletHeight;

    public static boolean fullADHasShowed = false;

    /**
     * This flag is static, so it is shared by every activity in the process. Only the first
     * onStart anywhere schedules the interstitial cycle, until the screen running it is destroyed.
     */
    public static boolean fullFacebookADHasShowed = false;

    /**
     * 300 000 ms between interstitial cycles after a successful load.
     */
    public static final int FULL_AD_SUCCESS_REFRESH_TIME = 5 * 60 * 1000;

    /**
     * 120 000 ms before the next interstitial attempt after a Facebook error.
     */
    public static final int FULL_AD_FAILED_FACEBOOK_REFRESH_TIME = 2 * 60 * 1000;

    public static final int FULL_AD_FAILED_REFRESH_TIME = 30 * 1000;

    public static final long IM_PLACEMENT_ID = 0L;

    public static final String AMAZON_AD_ID = "YOUR_AMAZON_APP_KEY";
    public static final String FACEBOOK_AD_ID = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
    public static final String FACEBOOK_FULL_AD_ID = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
    public static final String IM_AD_ID = "YOUR_INMOBI_APP_ID";
    public static final String CHARTBOOST_APPID = "";
    public static final String CHARTBOOST_SIGID = "";
    public static final String ADMOB_ID = "";
    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";

    /**
     * Defaults used until getScreenInfo overwrites both with the real display size.
     */
    public static int screenHeight = 480;

    public static int screenWidth = 320;

    public MyMenu tabMenu;

    /**
     * The 320x50 dp size converted to pixels by initAllAds; adLayout takes it while a banner is
     * shown.
     */
    public FrameLayout.LayoutParams normalLayoutParams;

    /**
     * A 1x1 pixel size that collapses adLayout while no banner is ready.
     */
    public FrameLayout.LayoutParams zeroLayoutParams;

    public FrameLayout adLayout;

    public String showTag = "0";

    /**
     * Kept true while at least one provider flag below is set. Success callbacks set it directly,
     * and failure callbacks recompute it from the other four flags.
     */
    public boolean adRequestSuccess = false;

    public boolean adADMOBRequestSuccess = false;

    public boolean adIMRequestSuccess = false;

    public boolean adAMAZONRequestSuccess = false;

    public boolean adFACEBOOKRequestSuccess = false;

    public boolean adFlurryRequestSuccess = false;

    /**
     * Placement id read by initFacebookBanner. It is an instance field, so a subclass can change
     * it before calling initAllAds.
     */
    public String facebookADID = FACEBOOK_AD_ID;

    /**
     * Both handlers, and myViewUpdateHandler below, are created while the activity is constructed,
     * which Android does on the main thread. Their messages therefore run on the UI thread.
     */
    public MyHandler mHandler = new MyHandler();

    public MyAdHandler mAdHandler = new MyAdHandler();

    public AdView mAdmobBanner;

    public AdLayout mAmazonBanner;

    public FlurryAdBanner mFlurryBanner;

    public IMBanner mInmobiBanner;

    public com.facebook.ads.AdView mFacebookBanner;

    public FrameLayout mAdmobLayout;

    public FrameLayout mAmazonLayout;

    public FrameLayout mFacebookLayout;

    public FrameLayout mInmobiLayout;

    public FrameLayout mFlurryLayout;

    /**
     * The current interstitial. initFacebookFullAD replaces it, and it is set to null once the
     * user dismisses it.
     */
    public InterstitialAd facebookFullAd;

    /**
     * Static; MyHandler reloads the existing interstitial only while this is false.
     */
    public static boolean isFullFacebookAdShowing = false;

    /**
     * Menu entries in display order. BodyClickEvent maps a tapped position back to its drawable
     * id, so reordering this array reorders the actions.
     */
    public int[] menuIcons = new int[] {
            R.drawable.menu_trash, R.drawable.menu_more, R.drawable.menu_search,
            R.drawable.menu_favorite
    };

    /**
     * Receives results from worker threads. searchTask and syncTagsTask post through it because
     * toasts, dialogs and activity starts must happen on the UI thread.
     */
    MyViewUpdateHandler myViewUpdateHandler = new MyViewUpdateHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu is built right after super.onCreate but only appears later, through updateMenu
        // or the menu key.
        tabMenu = new MyMenu(this, menuIcons, new BodyClickEvent());
        tabMenu.update();
    }

    /**
     * Handles taps in the bottom menu. Every branch ends with updateMenu, which dismisses the menu
     * because it is showing when tapped.
     */
    public class BodyClickEvent implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Marks the tapped cell; the switch then dispatches on the drawable id at that
            // position, so position 2 runs the search branch.
            tabMenu.SetBodySelect(position);
            switch (menuIcons[position]) {
                case R.drawable.menu_trash:
                    // Clears both the disk and memory caches of the shared ImageLoader singleton,
                    // so images are fetched again the next time they are displayed.
                    ImageLoader.getInstance().clearDiskCache();
                    ImageLoader.getInstance().clearMemoryCache();
                    updateMenu();
                    break;
                case R.drawable.menu_more:
                    Intent intent = new Intent(AcvBase.this, AcvAppsList.class);
                    startActivity(intent);
                    updateMenu();
                    break;
                case R.drawable.menu_search:
                    final EditText et = new EditText(AcvBase.this);
                    // The dialog does not block. show returns at once, and updateMenu below closes
                    // the menu before the user types anything.
                    new AlertDialog.Builder(AcvBase.this)
                            .setTitle("Input search keywords:")
                            .setView(et)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String keywords = et.getText().toString();
                                    // After trimming, at least two characters are required: "a"
                                    // shows the error toast, while "ab" starts a search.
                                    if (keywords != null) {
                                        keywords = keywords.trim();
                                        if (keywords.length() > 1) {
                                            searchTask(keywords);
                                        } else {
                                            Toast.makeText(AcvBase.this,
                                                    "search keywords incorrect.", Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    updateMenu();
                    break;
                case R.drawable.menu_favorite:
                    viewMyFavorite();
                    updateMenu();
                    break;
            }

        }
    }

    /**
     * Toggles the popup: it is dismissed if showing, otherwise anchored to the bottom of
     * R.id.main. The current layout must contain that view.
     */
    public void updateMenu() {
        if (tabMenu != null) {
            if (tabMenu.isShowing()) {
                tabMenu.dismiss();
            } else {
                tabMenu.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
            }
        }
    }

    public void initApplicationData(Context context) {
        // Must run after the window exists, because getScreenInfo queries the window manager.
        getScreenInfo();

        // Example: a 720-pixel-wide screen gives rate 2.25, thumbWidth 360, thumbHeight 270 and
        // outletHeight 45. Half the width equals THUMB_WIDTH * rate, so thumbnails keep the
        // 160x120 ratio.
        float rate = screenWidth / 320f;
        thumbWidth = (int) (screenWidth / 2f);
        thumbHeight = (int) (THUMB_HEIGHT * rate);
        outletWidth = thumbWidth;
        outletHeight = (int) (OUTLET_HEIGHT * rate);

        // Copies three stored check flags into static MyDatas fields, where other screens read
        // them.
        MySharedPreferences mPreference = new MySharedPreferences(this);
        MyDatas.isShowAD4Check = mPreference.isShowAD4Check();
        MyDatas.isShowWPS4Check = mPreference.isShowWPSs4Check();
        MyDatas.isShowWPS4USCheck = mPreference.isShowWPSs4Check4USCountry();

        MyDatas.setDoneFolder();
    }

    public void initFacebookFullAD(Context context) {
        // Registers a test device with the Facebook SDK before the interstitial is created.
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        // Any previous interstitial is destroyed first, so each activity holds at most one live
        // instance.
        if (facebookFullAd != null) {
            facebookFullAd.destroy();
            facebookFullAd = null;
        }
        facebookFullAd = new InterstitialAd(context,
                AcvBase.FACEBOOK_FULL_AD_ID);
        facebookFullAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // On error the next tick is scheduled 120 000 ms later; that tick builds a fresh
                // interstitial.
                Debug.v("***FACEBOOK FULLAD FAILED**" + adError.getErrorMessage());
                mHandler.showFullFacebookADDelayed(AcvBase.FULL_AD_FAILED_FACEBOOK_REFRESH_TIME);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Debug.v("***FACEBOOK FULLAD SUCCESSed**");
                // The ad is shown as soon as loading finishes. The next cycle is then scheduled
                // 300 000 ms later, whether or not show was reached.
                if (facebookFullAd != null && facebookFullAd.isAdLoaded()) {
                    facebookFullAd.show();
                }
                mHandler.showFullFacebookADDelayed(AcvBase.FULL_AD_SUCCESS_REFRESH_TIME);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Debug.v("***FACEBOOK FULLAD DISPLAY**");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Debug.v("***FACEBOOK FULLAD DISMISS**");
                // Destroyed and nulled when dismissed; the pending tick creates a fresh one
                // through initFacebookFullAD.
                if (facebookFullAd != null) {
                    facebookFullAd.destroy();
                    facebookFullAd = null;
                }
            }
        });
        facebookFullAd.loadAd();
    }

    /**
     * Both steps must run before setContentView, because requestWindowFeature throws once content
     * has been added.
     */
    void fullScreen() {
        hiddenStatusbar();
        hiddenTitlebar();
    }

    void hiddenStatusbar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    void hiddenTitlebar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Empty hook. MyViewUpdateHandler runs it on the UI thread just before it notifies the adapter
     * after a tag sync.
     */
    public void updateViewAfterSyncTags() {
    };

    /**
     * Reads the stream as UTF-8, one line at a time. readLine drops line terminators and none are
     * added back, so a line break between "a" and "b" yields "ab". IO and decoding errors
     * propagate to the caller.
     */
    public String inputStream2String(InputStream is) throws Exception {
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder data = new StringBuilder();
        String line = null;
        while ((line = bufferReader.readLine()) != null) {
            data.append(line);
        }
        return data.toString();
    }

    void getScreenInfo() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The stored sizes are raw pixel counts for the orientation at call time.
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Debug.v("KeycodeB:" + event.getKeyCode());
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                // Only the first ACTION_DOWN toggles the menu and is consumed. Key-up and
                // auto-repeat events fail this test, fall through into default, and reach
                // super.dispatchKeyEvent.
                if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (myViewUpdateHandler != null) {
                        myViewUpdateHandler.showMenu();
                    }
                    return true;
                }
            default:
                Debug.v("RETURN B:" + event.getKeyCode());
                break;

        }
        return super.dispatchKeyEvent(event);
    }

    protected void viewMyFavorite() {
        // Opens the favorites screen only when the database holds at least one favorite, passing
        // that count as the favoriteCounts extra; otherwise a hint toast appears.
        MyDatabase mDB = new MyDatabase(this);
        int favoriteCounts = mDB.getCountsFavorite();
        if (favoriteCounts > 0) {
            Intent intent = new Intent(this, AcvFavorite.class);
            intent.putExtra("favoriteCounts", favoriteCounts);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Try to add some images as favorite.", Toast.LENGTH_LONG).show();
        }
    }

    public void searchTask(String aKeywords) {
        final String keywords = aKeywords;
        // The database query runs off the UI thread; its outcome reaches the UI through
        // myViewUpdateHandler.
        new Thread() {

            int resultCounts = 0;

            final ArrayList<String> keywordsArray = new ArrayList<String>();

            @Override
            public void run() {
                super.run();
                // prepare must precede loop on this worker thread. loop keeps the thread running
                // until its looper is quit, which happens once the search is handed on.
                Looper.prepare();
                if (keywords != null) {
                    // Splits on a single space or comma. Tokens of one character or fewer,
                    // including empty ones left by ", ", are dropped. Example: "red car, a" yields
                    // red and car. If nothing survives, the empty list is still queried.
                    String[] keysSplitSpace = keywords.split(" |,");
                    if (keysSplitSpace != null && keysSplitSpace.length > 0) {
                        for (int i = 0; i < keysSplitSpace.length; i++) {
                            String key = keysSplitSpace[i];
                            if (key != null && key.length() > 1) {
                                keywordsArray.add(key);
                            }
                        }
                    }
                    MyDatabase mDB = new MyDatabase(AcvBase.this);
                    resultCounts = mDB.getSearchResultCounts(keywordsArray);

                    // Both outcomes are posted rather than run here, because this is not the UI
                    // thread.
                    if (resultCounts > 0) {
                        myViewUpdateHandler.gotoSearchResult(keywordsArray, resultCounts);
                    } else {
                        myViewUpdateHandler.makeTostMessage("Sorry,no search result found.");
                    }
                }
                // Quit is requested before loop, so loop handles only messages already due on this
                // thread's queue and then returns, letting the thread finish.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }

        }.start();
    }

    /**
     * Starts AcvSearch with the surviving keywords and the match count as extras. It is reached on
     * the UI thread through MyViewUpdateHandler.
     */
    protected void gotoSearchResult(ArrayList<String> aKeywordsArray, int aResultCounts) {
        Intent intent = new Intent(this, AcvSearch.class);
        intent.putStringArrayListExtra("keywordsArray", aKeywordsArray);
        intent.putExtra("resultCounts", aResultCounts);
        startActivity(intent);
    }

    public void syncRemoteDBTask() {
        // Sends the highest local id as topid and stores each returned row. For example, a top id
        // of 250 requests db_sync_new_remote.php?topid=250.
        new Thread() {

            @Override
            public void run() {
                super.run();

                try {
                    MyDatabase mDB = new MyDatabase(AcvBase.this);
                    int topid = mDB.getTopID();
                    String fileName = "db_sync_new_remote.php?topid=" + topid;
                    String result = connectRDB(AcvBase.this, fileName);
                    Debug.v("result+" + result);
                    // A null reply ends the sync quietly; nothing is retried.
                    if (result == null) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    // Rows are stored only when success is the string "1". Any other value skips
                    // storage, and a missing key throws into the catch below.
                    if (jsonObject.getString("success").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("wps");
                        // Each element must carry _id, filename, title, downloads, ratings and
                        // category. If a key is missing, the throw ends the loop: rows already
                        // passed to addWps stay stored and the rest are skipped.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            WPS wps = new WPS();
                            wps._id = jsonObject1.getInt("_id");
                            wps.filename = jsonObject1.getString("filename");
                            wps.title = jsonObject1.getString("title");
                            wps.downloads = jsonObject1.getString("downloads");
                            wps.ratings = jsonObject1.getString("ratings");
                            wps.category = jsonObject1.getString("category");
                            Debug.v("_id" + wps._id + ",_Filename" + wps.filename);
                            mDB.addWps(wps);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Shared field holding the dialog from the latest syncTagsTask call; each worker reads it when
     * it reaches the dismissal step.
     */
    ProgressDialog progressDialog;

    /**
     * Fetches config.json, copies its flags into MyDatas, and retries on a null reply. Example:
     * syncTagsTask(0, a) failing every time makes attempts with counts 0, 1, 2 and 3. The fourth
     * failure takes the first branch because the count has reached 3, so the adapter is still
     * refreshed.
     */
    public void syncTagsTask(final int retryTimes, final BaseAdapter adapter) {
        try {
            // The catch lets the fetch start even if the dialog cannot be shown.
            progressDialog = ProgressDialog.show(this, "Initial", "Initial,Please wait...");
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // A retry's dialog runs on the failed sync's looper, which ends with the dialog.
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Looper.myLooper().quitSafely();
                    }
                });
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        new Thread() {

            // Per-thread copy of the attempt count; it is incremented before being handed to the
            // retry.
            int mRetryTimes = retryTimes;

            @Override
            public void run() {
                super.run();
                // Prepared so that a retry can build its dialog on this thread, and so that loop
                // at the end can run that dialog.
                Looper.prepare();
                String result = connectRDB(AcvBase.this, "config.json");

                if (result != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        if (jsonObject != null) {
                            // All six keys must be present. A missing key throws: fields copied so
                            // far stay set, the rest keep their earlier values, and setNeed4Check
                            // does not run.
                            MyDatas.needUpdateVersion = jsonObject.getString("needUpdateVersion");
                            MyDatas.updatePkg = jsonObject.getString("pkg");
                            MyDatas.updateMessage = jsonObject.getString("updateMessage");
                            MyDatas.isShowAll = jsonObject.getString("isShowAll");
                            MyDatas.isShowAD = jsonObject.getString("isShowAD");
                            MyDatas.isShowOtherAD = jsonObject.getString("isShowOtherAD");
                            Debug.v(MyDatas.needUpdateVersion + "," + MyDatas.updatePkg
                                    + ","
                                    + MyDatas.updateMessage + "," + MyDatas.isShowAll
                                    + ","
                                    + MyDatas.isShowAD + "," + MyDatas.isShowOtherAD);
                            MyDatas.setNeed4Check(AcvBase.this);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The dismissal is posted to the UI thread before the result is handled.
                myViewUpdateHandler.dismissProgressDialog(progressDialog);
                // A non-null reply counts as success here even if parsing failed above; after the
                // fourth failed attempt the adapter is refreshed anyway.
                if (result != null || mRetryTimes >= 3) {
                    try {
                        if (adapter != null) {
                            myViewUpdateHandler.updateMyAdapter(adapter);
                        }
                        if (result != null) {
                            // updateDBAndViews runs on this worker thread, not on the UI thread.
                            if (MyDatas.needUpdateAllViews) {
                                updateDBAndViews();
                            }

                            PackageInfo packageInfo = getPackageManager()
                                    .getPackageInfo(getPackageName(), 0);
                            int versionCode = packageInfo.versionCode;
                            // The update prompt appears when the server's needUpdateVersion is at
                            // least the installed versionCode: 12 on the server with 10 installed
                            // queues the dialog. A non-numeric value throws and is caught below.
                            if (Integer.parseInt(MyDatas.needUpdateVersion) >= versionCode) {
                                mHandler.showUpdateDialog();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This thread made no dialog, so its looper has nothing to run.
                    Looper.myLooper().quitSafely();
                } else {
                    // The recursive call shows a new dialog bound to this thread's looper, so loop
                    // below keeps this thread alive until that dialog is dismissed.
                    if (mRetryTimes < 3) {
                        mRetryTimes++;
                        syncTagsTask(mRetryTimes, adapter);
                    }
                }
                // On the first branch this returns once already-due messages are handled, since
                // quit was requested; on the retry branch it runs until the retry dialog's
                // dismissal quits the looper.
                Looper.loop();
            }

        }.start();
    }

    /**
     * Empty hook. syncTagsTask calls it from its worker thread when MyDatas.needUpdateAllViews is
     * set, so an override must not touch views directly.
     */
    public void updateDBAndViews() {

    }

    public void initCategoriesInfo() {
    };

    /**
     * Reports a favorite to the server in the background. The reply is only logged, and a null
     * reply changes nothing.
     */
    public void setRemoteFavoriteTask(String aFilename) {
        final String filename = aFilename;
        new Thread() {
            @Override
            public void run() {
                super.run();
                String filePath = "db_set_favorite.php?filename=" + filename;
                String setResult = connectRDB(AcvBase.this, filePath);
                Debug.v("Set Fav Result:" + setResult);
            }

        }.start();
    }

    /**
     * Same pattern as setRemoteFavoriteTask for the download counter: fire and forget, with the
     * reply only logged.
     */
    public void setRemoteDownloadsTask(String aFilename) {
        final String filename = aFilename;
        new Thread() {

            @Override
            public void run() {
                super.run();
                String filePath = "db_set_downloads.php?filename=" + filename;
                String setResult = connectRDB(AcvBase.this, filePath);
                Debug.v("Set Downloads Result:" + setResult);
            }

        }.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is set before scheduling, so later activity starts add no second cycle.
        // The first show is delayed 60 000 ms.
        if (!fullFacebookADHasShowed) {
            fullFacebookADHasShowed = true;
            mHandler.showFullFacebookADDelayed(1000 * 60);
        }

    }

    @Override
    public void onDestroy() {
        // Queued provider reloads are cancelled before the banners are destroyed, so no later
        // message reloads a destroyed view.
        removeAllAds();
        // The interstitial cycle ends with the screen that runs it; the next onStart starts it anew.
        if (facebookFullAd != null || mHandler.hasMessages(MyHandler.MSG_SHOW_FULL_FACEBOOK_AD)) {
            mHandler.removeMessages(MyHandler.MSG_SHOW_FULL_FACEBOOK_AD);
            fullFacebookADHasShowed = false;
        }
        // Destroyed after its message is removed, so no tick recreates the interstitial for a
        // finishing activity.
        if (facebookFullAd != null) {
            facebookFullAd.destroy();
        }
        // AdMob is the only banner given pause, resume and destroy through these lifecycle
        // methods; the Facebook, Amazon and Flurry banners are destroyed in removeAllAds.
        if (mAdmobBanner != null) {
            mAdmobBanner.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume to the AdMob view.
        if (mAdmobBanner != null) {
            mAdmobBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the AdMob view.
        if (mAdmobBanner != null) {
            mAdmobBanner.pause();
        }
    }

    /*********************** Banner Methods **********************/
    public void initAllAds() {
        // Example: at density 2.0 the banner slot is 640x100 pixels.
        int width = toPixelUnits(320);
        int height = toPixelUnits(50);
        normalLayoutParams = new FrameLayout.LayoutParams(width, height);
        zeroLayoutParams = new FrameLayout.LayoutParams(1, 1);

        adLayout = (FrameLayout) findViewById(R.id.ad_layout);
        // The slot starts collapsed and only grows when a listener reports a loaded ad.
        adLayout.setLayoutParams(zeroLayoutParams);

        // Each init finds its layout by id, so the content view must already be set when
        // initAllAds runs.
        initInmobiBanner();
        initAdmobBanner();
        initAmazonBanner();
        initFlurryBanner();
        initFacebookBanner();
    }

    public void initAdmobBanner() {
        mAdmobLayout = (FrameLayout) findViewById(R.id.admobAdLayout);
        mAdmobBanner = (AdView) findViewById(R.id.admobBanner);
        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        // AdMob is loaded once here; unlike InMobi and Amazon, MyAdHandler does not reschedule it.
        mAdmobBanner.loadAd(adRequest);

        mAdmobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Debug.v("Admob AD SUCCESS");
                adADMOBRequestSuccess = true;
                adRequestSuccess = true;
                setAdLayoutVisibility();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Debug.v("Admob AD FAILED" + errorCode);
                adADMOBRequestSuccess = false;
                // A failure clears only this provider's flag. The overall flag stays true if any
                // of the other four providers has an ad, so the slot keeps its size.
                if (!adAMAZONRequestSuccess && !adFACEBOOKRequestSuccess && !adFlurryRequestSuccess
                        && !adIMRequestSuccess) {
                    adRequestSuccess = false;
                } else {
                    adRequestSuccess = true;
                }
                setAdLayoutVisibility();
            }
        });
    }

    public void initInmobiBanner() {
        try {
            mInmobiLayout = (FrameLayout) findViewById(R.id.imAdLayout);
            // Initialization and banner creation share one try. An exception leaves InMobi with no
            // banner and no reload loop, while the other providers still initialize.
            InMobi.initialize(AcvBase.this, IM_AD_ID);
            mInmobiBanner = new IMBanner(AcvBase.this, IM_AD_ID, 15);
            mInmobiBanner.setAppId(IM_AD_ID);
            mInmobiBanner.setAnimationType(AnimationType.ROTATE_HORIZONTAL_AXIS);
            mInmobiLayout.addView(mInmobiBanner);
            mInmobiBanner.setIMBannerListener(new IMBannerListener() {
                @Override
                public void onBannerRequestSucceeded(IMBanner banner) {
                    Debug.v("SHOW INMOBI SUCCESS");
                    adIMRequestSuccess = true;
                    adRequestSuccess = true;
                    setAdLayoutVisibility();
                }

                @Override
                public void onBannerRequestFailed(IMBanner banner, IMErrorCode errorCode) {
                    Debug.v("SHOW INMOBI FAILED" + errorCode.toString());
                    adIMRequestSuccess = false;
                    if (!adAMAZONRequestSuccess && !adFACEBOOKRequestSuccess
                            && !adFlurryRequestSuccess && !adADMOBRequestSuccess) {
                        adRequestSuccess = false;
                    } else {
                        adRequestSuccess = true;
                    }
                    setAdLayoutVisibility();
                }

                @Override
                public void onDismissBannerScreen(IMBanner banner) {
                }

                @Override
                public void onLeaveApplication(IMBanner banner) {
                }

                @Override
                public void onShowBannerScreen(IMBanner banner) {
                }

                @Override
                public void onBannerInteraction(IMBanner banner, Map<String, String> params) {
                }

            });
            // Loads now and starts the 30 000 ms reload loop in MyAdHandler.
            mAdHandler.showInmobiAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Amazon Banner AD
    public void initAmazonBanner() {
        try {
            AdRegistration.enableLogging(false);
            AdRegistration.enableTesting(false);
            // The app key is registered before the banner view is constructed.
            AdRegistration.setAppKey(AMAZON_AD_ID);
            mAmazonBanner = new AdLayout(this, AdSize.SIZE_320x50);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mAmazonBanner.setLayoutParams(lp);

            mAmazonLayout = (FrameLayout) findViewById(R.id.amazonAdLayout);
            mAmazonLayout.addView(mAmazonBanner);
            mAmazonBanner.setListener(new AmazonAdListener());
            // Loads now and starts a 15 000 ms reload loop.
            mAdHandler.showAmazonAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flag rule as the other listeners. Success sets this provider's flag and the
     * overall flag; failure recomputes the overall flag from the other four.
     */
    class AmazonAdListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(com.amazon.device.ads.Ad aAd, AdProperties adProperties) {
            adAMAZONRequestSuccess = true;
            adRequestSuccess = true;
            setAdLayoutVisibility();
            Debug.v("Amazon AD SUCCESS");
        }

        @Override
        public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, com.amazon.device.ads.AdError error) {
            adAMAZONRequestSuccess = false;
            if (!adADMOBRequestSuccess && !adFACEBOOKRequestSuccess && !adFlurryRequestSuccess
                    && !adIMRequestSuccess) {
                adRequestSuccess = false;
            } else {
                adRequestSuccess = true;
            }
            setAdLayoutVisibility();
            Debug.v("Amazon AD FAILED" + error.getMessage());
        }

        @Override
        public void onAdExpanded(com.amazon.device.ads.Ad ad) {
            Debug.v("Ad expanded.");
        }

        @Override
        public void onAdCollapsed(com.amazon.device.ads.Ad ad) {
            Debug.v("Ad collapsed.");
        }

    }

    public void initFlurryBanner() {
        mFlurryLayout = (FrameLayout) findViewById(R.id.flurryAdLayout);

        // The Flurry banner renders into mFlurryLayout itself; the listener only displays it once
        // it has been fetched.
        mFlurryBanner = new FlurryAdBanner(this, mFlurryLayout, "Banner");

        mFlurryBanner.setListener(new FlurryAdBannerListener() {

            @Override
            public void onRendered(FlurryAdBanner flurryAdBanner) {
            }

            @Override
            public void onShowFullscreen(FlurryAdBanner flurryAdBanner) {
            }

            @Override
            public void onCloseFullscreen(FlurryAdBanner flurryAdBanner) {
            }

            @Override
            public void onAppExit(FlurryAdBanner flurryAdBanner) {
            }

            @Override
            public void onClicked(FlurryAdBanner flurryAdBanner) {
            }

            @Override
            public void onVideoCompleted(FlurryAdBanner flurryAdBanner) {
            }

            @Override
            public void onFetched(FlurryAdBanner flurryAdBanner) {
                Debug.v("Flurry success:");
                adRequestSuccess = true;
                adFlurryRequestSuccess = true;
                // Fetching and displaying are separate steps here, and displayAd is called only
                // after onFetched.
                mFlurryBanner.displayAd();
                setAdLayoutVisibility();
            }

            @Override
            public void onError(FlurryAdBanner flurryAdBanner, FlurryAdErrorType flurryAdErrorType,
                    int errorCode) {
                adFlurryRequestSuccess = false;
                if (!adADMOBRequestSuccess && !adAMAZONRequestSuccess && !adFACEBOOKRequestSuccess
                        && !adIMRequestSuccess) {
                    adRequestSuccess = false;
                } else {
                    adRequestSuccess = true;
                }
                setAdLayoutVisibility();
                // Flurry reloads only after an error, 30 000 ms later; a successful fetch is not
                // refreshed by this class.
                mAdHandler.showFlurryAd();
                Debug.v("Flurry FAILED:" + flurryAdErrorType.name());
            }

        });
        mFlurryBanner.fetchAd();
    }

    public void initFacebookBanner() {
        mFacebookLayout = (FrameLayout) findViewById(R.id.facebookAdLayout);
        // Uses facebookADID, so a value set before initAllAds picks the placement.
        mFacebookBanner = new com.facebook.ads.AdView(this, facebookADID,
                com.facebook.ads.AdSize.BANNER_320_50);
        mFacebookLayout.addView(mFacebookBanner);

        mFacebookBanner.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                adFACEBOOKRequestSuccess = true;
                adRequestSuccess = true;
                setAdLayoutVisibility();
                Debug.v("Facebook AD SUCCESS");
            }

            @Override
            public void onError(Ad aAd, AdError adError) {
                adFACEBOOKRequestSuccess = false;
                if (!adADMOBRequestSuccess && !adAMAZONRequestSuccess && !adIMRequestSuccess
                        && !adFlurryRequestSuccess) {
                    adRequestSuccess = false;
                } else {
                    adRequestSuccess = true;
                }
                setAdLayoutVisibility();
                Debug.v("Facebook AD FAILED" + adError.getErrorCode() + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        // Loaded once; no reload is scheduled for the Facebook banner.
        mFacebookBanner.loadAd();
    }

    /**
     * Collapses the slot now and restores normalLayoutParams after a random 500 to 3499 ms,
     * whichever provider has an ad.
     */
    public void hiddenAndShowAD() {
        if (adLayout != null) {
            adLayout.setLayoutParams(zeroLayoutParams);
            mAdHandler.showAllAd();
        }
    }

    /**
     * Rounds to the nearest pixel: 50 dp at density 1.5 gives 75.
     */
    private int toPixelUnits(int dipUnit) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dipUnit * density);
    }

    public void removeAllAds() {
        if (mAdHandler != null) {
            mAdHandler.removeAmazonAd();
            // InMobi only has its reload loop cancelled; its banner view is not destroyed here.
            mAdHandler.removeInmobiAd();
            mAdHandler.removeFlurryAd();
        }
        if (mFacebookBanner != null) {
            mFacebookBanner.destroy();
        }
        if (mAmazonBanner != null) {
            mAmazonBanner.destroy();
        }

        if (mFlurryBanner != null) {
            mFlurryBanner.destroy();
        }
    }

    public void setAdLayoutVisibility() {
        // The slot is grown before the provider is chosen; the chooser below collapses it again if
        // no flag is set.
        if (adRequestSuccess) {
            adLayout.setLayoutParams(normalLayoutParams);
        }
        // Server-controlled priority copied from config.json. A value that is not a decimal
        // integer throws NumberFormatException out of this method and out of the listener that
        // called it.
        int intIsShowOtherID = Integer.parseInt(MyDatas.isShowOtherAD);
        // Orders by value: 0 and default use Facebook, AdMob, InMobi; 1 uses Facebook, InMobi,
        // AdMob; 2 AdMob, Facebook, InMobi; 3 AdMob, InMobi, Facebook; 4 InMobi, Facebook, AdMob;
        // 5 InMobi, AdMob, Facebook. Flurry and then Amazon always come last. Example: value 4
        // with only AdMob and Amazon loaded shows AdMob.
        switch (intIsShowOtherID) {

            // bringChildToFront moves the chosen provider's layout to the top of adLayout's
            // children, covering the others in the FrameLayout.
            case 0:
                if (adFACEBOOKRequestSuccess) {
                    Debug.v("***MAIN SHOW facebook:facebook");
                    adLayout.bringChildToFront(mFacebookLayout);
                } else if (adADMOBRequestSuccess) {
                    Debug.v("***MAIN SHOW facebook:admob");
                    adLayout.bringChildToFront(mAdmobLayout);
                } else if (adIMRequestSuccess) {
                    Debug.v("***MAIN SHOW facebook:inmobi");
                    adLayout.bringChildToFront(mInmobiLayout);
                } else if (adFlurryRequestSuccess) {
                    Debug.v("***MAIN SHOW facebook:flurry");
                    adLayout.bringChildToFront(mFlurryLayout);
                } else if (adAMAZONRequestSuccess) {
                    Debug.v("***MAIN SHOW inmobi:amazon");
                    adLayout.bringChildToFront(mAmazonLayout);
                } else {
                    // No provider has an ad, so the slot collapses to 1x1.
                    Debug.v("***MAIN SHOW NOTHING>..........");
                    adLayout.setLayoutParams(zeroLayoutParams);
                }
                break;

            case 1:
                if (adFACEBOOKRequestSuccess) {
                    Debug.v("***MAIN SHOW facebook:facebook");
                    adLayout.bringChildToFront(mFacebookLayout);
                } else if (adIMRequestSuccess) {
                    Debug.v("***MAIN SHOW facebook:inmobi");
                    adLayout.bringChildToFront(mInmobiLayout);
                } else if (adADMOBRequestSuccess) {
                    Debug.v("***MAIN SHOW facebook:admob");
                    adLayout.bringChildToFront(mAdmobLayout);
                } else if (adFlurryRequestSuccess) {
                    Debug.v("***MAIN SHOW facebook:flurry");
                    adLayout.bringChildToFront(mFlurryLayout);
                } else if (adAMAZONRequestSuccess) {
                    Debug.v("***MAIN SHOW inmobi:amazon");
                    adLayout.bringChildToFront(mAmazonLayout);
                } else {
                    Debug.v("***MAIN SHOW NOTHING>..........");
                    adLayout.setLayoutParams(zeroLayoutParams);
                }
                break;

            case 2:
                if (adADMOBRequestSuccess) {
                    Debug.v("***MAIN SHOW admob:admob");
                    adLayout.bringChildToFront(mAdmobLayout);
                } else if (adFACEBOOKRequestSuccess) {
                    Debug.v("***MAIN SHOW admob:facebook");
                    adLayout.bringChildToFront(mFacebookLayout);
                } else if (adIMRequestSuccess) {
                    Debug.v("***MAIN SHOW admob:inmobi");
                    adLayout.bringChildToFront(mInmobiLayout);
                } else if (adFlurryRequestSuccess) {
                    Debug.v("***MAIN SHOW admob:flurry");
                    adLayout.bringChildToFront(mFlurryLayout);
                } else if (adAMAZONRequestSuccess) {
                    Debug.v("***MAIN SHOW admob:amazon");
                    adLayout.bringChildToFront(mAmazonLayout);
                } else {
                    Debug.v("***MAIN SHOW NOTHING>..........");
                    adLayout.setLayoutParams(zeroLayoutParams);
                }
                break;
            case 3:
                if (adADMOBRequestSuccess) {
                    Debug.v("***MAIN SHOW admob:admob");
                    adLayout.bringChildToFront(mAdmobLayout);
                } else if (adIMRequestSuccess) {
                    Debug.v("***MAIN SHOW admob:inmobi");
                    adLayout.bringChildToFront(mInmobiLayout);
                } else if (adFACEBOOKRequestSuccess) {
                    Debug.v("***MAIN SHOW admob:facebook");
                    adLayout.bringChildToFront(mFacebookLayout);
                } else if (adFlurryRequestSuccess) {
                    Debug.v("***MAIN SHOW admob:flurry");
                    adLayout.bringChildToFront(mFlurryLayout);
                } else if (adAMAZONRequestSuccess) {
                    Debug.v("***MAIN SHOW admob:amazon");
                    adLayout.bringChildToFront(mAmazonLayout);
                } else {
                    Debug.v("***MAIN SHOW NOTHING>..........");
                    adLayout.setLayoutParams(zeroLayoutParams);
                }
                break;
            case 4:
                if (adIMRequestSuccess) {
                    Debug.v("***MAIN SHOW Inmobi:inmobi");
                    adLayout.bringChildToFront(mInmobiLayout);
                } else if (adFACEBOOKRequestSuccess) {
                    Debug.v("***MAIN SHOW Inmobi:facebook");
                    adLayout.bringChildToFront(mFacebookLayout);
                } else if (adADMOBRequestSuccess) {
                    Debug.v("***MAIN SHOW Inmobi:admob");
                    adLayout.bringChildToFront(mAdmobLayout);
                } else if (adFlurryRequestSuccess) {
                    Debug.v("***MAIN SHOW Inmobi:flurry");
                    adLayout.bringChildToFront(mFlurryLayout);
                } else if (adAMAZONRequestSuccess) {
                    Debug.v("***MAIN SHOW Inmobi:amazon");
                    adLayout.bringChildToFront(mAmazonLayout);
                } else {
                    Debug.v("***MAIN SHOW NOTHING>..........");
                    adLayout.setLayoutParams(zeroLayoutParams);
                }
                break;
            case 5:
                if (adIMRequestSuccess) {
                    Debug.v("***MAIN SHOW Inmobi:inmobi");
                    adLayout.bringChildToFront(mInmobiLayout);
                } else if (adADMOBRequestSuccess) {
                    Debug.v("***MAIN SHOW Inmobi:admob");
                    adLayout.bringChildToFront(mAdmobLayout);
                } else if (adFACEBOOKRequestSuccess) {
                    Debug.v("***MAIN SHOW Inmobi:facebook");
                    adLayout.bringChildToFront(mFacebookLayout);
                } else if (adFlurryRequestSuccess) {
                    Debug.v("***MAIN SHOW Inmobi:flurry");
                    adLayout.bringChildToFront(mFlurryLayout);
                } else if (adAMAZONRequestSuccess) {
                    Debug.v("***MAIN SHOW Inmobi:amazon");
                    adLayout.bringChildToFront(mAmazonLayout);
                } else {
                    Debug.v("***MAIN SHOW NOTHING>..........");
                    adLayout.setLayoutParams(zeroLayoutParams);
                }
                break;
            // Any value other than 0 to 5 uses the same order as 0.
            default:
                if (adFACEBOOKRequestSuccess) {
                    Debug.v("***MAIN SHOW facebook:facebook");
                    adLayout.bringChildToFront(mFacebookLayout);
                } else if (adADMOBRequestSuccess) {
                    Debug.v("***MAIN SHOW facebook:admob");
                    adLayout.bringChildToFront(mAdmobLayout);
                } else if (adIMRequestSuccess) {
                    Debug.v("***MAIN SHOW facebook:inmobi");
                    adLayout.bringChildToFront(mInmobiLayout);
                } else if (adFlurryRequestSuccess) {
                    Debug.v("***MAIN SHOW facebook:flurry");
                    adLayout.bringChildToFront(mFlurryLayout);
                } else if (adAMAZONRequestSuccess) {
                    Debug.v("***MAIN SHOW inmobi:amazon");
                    adLayout.bringChildToFront(mAmazonLayout);
                } else {
                    Debug.v("***MAIN SHOW NOTHING>..........");
                    adLayout.setLayoutParams(zeroLayoutParams);
                }
                break;
        }
    }

    /**
     * Handles the interstitial ticks and the update prompt; any other message id is dequeued
     * without effect.
     */
    class MyHandler extends Handler {
        static final int MSG_SHOW_FULLAD = 0;
        static final int MSG_SHOW_VIDEOAD = 1;
        static final int MSG_SHOWAD = 2;
        static final int MSG_SHOWMMAD = 3;
        static final int MSG_SHOWAMAZONAD = 4;
        static final int MSG_SHOWFACEBOOKAD = 5;
        static final int MSG_SHOWIMAD = 6;
        static final int MSG_SHOW_FULL_FACEBOOK_AD = 7;
        static final int MSG_SHOW_UPDATE_DIALOG = 8;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_FULL_FACEBOOK_AD:
                    // Each tick ends by building a fresh interstitial through initFacebookFullAD,
                    // which destroys the current one. The new load's callbacks schedule the next
                    // tick, which keeps the cycle going.
                    if (facebookFullAd != null && !isFullFacebookAdShowing) {
                        isFullFacebookAdShowing = false;
                        facebookFullAd.loadAd();
                    }
                    initFacebookFullAD(AcvBase.this);
                    break;
                case MSG_SHOW_UPDATE_DIALOG:
                    new AlertDialog.Builder(AcvBase.this)
                            .setTitle("Notice")
                            .setMessage(MyDatas.updateMessage)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String pkgName = MyDatas.updatePkg;
                                    // An update package made only of spaces falls back to this
                                    // app's own package, so "  " becomes getPackageName().
                                    if (pkgName != null
                                            && pkgName.replaceAll(" ", "").equals("")) {
                                        pkgName = getPackageName();
                                    }
                                    // Opens the store page through a market: URI. If nothing
                                    // handles it, the exception is caught and the dialog simply
                                    // closes.
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                .parse("market://details?id="
                                                        + pkgName)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
            }

        }

        /**
         * handleMessage has no case for MSG_SHOW_FULLAD or MSG_SHOW_VIDEOAD, so the messages these
         * two methods send are consumed without effect.
         */
        public void showFullADDelayed(int delayMillis) {
            sendEmptyMessageDelayed(MSG_SHOW_FULLAD, delayMillis);
        }

        public void showVideoADDelayed(int delayMillis) {
            sendEmptyMessageDelayed(MSG_SHOW_VIDEOAD, delayMillis);
        }

        void showFullFacebookADDelayed(int delayMillis) {
            sendEmptyMessageDelayed(MSG_SHOW_FULL_FACEBOOK_AD, delayMillis);
        }

        /**
         * Sent from syncTagsTask's worker thread; the dialog is built on the UI thread, where this
         * handler runs.
         */
        void showUpdateDialog() {
            sendEmptyMessage(MSG_SHOW_UPDATE_DIALOG);
        }
    }

    /**
     * Banner reload scheduler. showInmobiAd and showAmazonAd each load and then post a message
     * whose handling calls them again, so each runs as a fixed loop until its remove method clears
     * the queue. AD_SHOW_MM and AD_SHOW_FACEBOOK have no case.
     */
    class MyAdHandler extends Handler {
        static final int AD_SHOW_INMOBI = 0;
        static final int AD_SHOW_AMAZON = 1;
        static final int AD_SHOW_MM = 2;
        static final int AD_SHOW_FACEBOOK = 3;
        static final int AD_SHOW_ALL = 4;
        static final int AD_SHOW_FLURRY = 5;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AD_SHOW_INMOBI:
                    showInmobiAd();
                    break;
                case AD_SHOW_AMAZON:
                    showAmazonAd();
                    break;
                case AD_SHOW_FLURRY:
                    if (mFlurryBanner != null) {
                        mFlurryBanner.fetchAd();
                    }
                    break;
                // Restores the full slot size after the random delay chosen by showAllAd.
                case AD_SHOW_ALL:
                    if (adLayout != null) {
                        adLayout.setLayoutParams(normalLayoutParams);
                    }
                    break;
            }
        }

        public void showAllAd() {
            // Math.random() * 3000 + 500 lies in [500, 3500), so the cast gives 500 to 3499 ms.
            int intRandom = (int) (Math.random() * 3000 + 500);
            sendEmptyMessageDelayed(AD_SHOW_ALL, intRandom);
        }

        public void showInmobiAd() {
            try {
                if (mInmobiBanner != null) {
                    mInmobiBanner.loadBanner();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rescheduled even when the banner is null or loadBanner throws, so the loop does not
            // stop by itself.
            sendEmptyMessageDelayed(AD_SHOW_INMOBI, 30 * 1000);
        }

        public void showAmazonAd() {
            if (mAmazonBanner != null) {
                mAmazonBanner.loadAd();
            }
            // A 15 000 ms cycle, half the 30 000 ms used for InMobi.
            sendEmptyMessageDelayed(AD_SHOW_AMAZON, 15 * 1000);
        }

        /**
         * Unlike the two methods above, this only schedules; the fetch itself happens in
         * handleMessage.
         */
        public void showFlurryAd() {
            sendEmptyMessageDelayed(AD_SHOW_FLURRY, 30 * 1000);
        }

        /**
         * removeMessages drops queued reloads only; a load already under way is not affected.
         */
        public void removeInmobiAd() {
            removeMessages(AD_SHOW_INMOBI);
        }

        public void removeAmazonAd() {
            removeMessages(AD_SHOW_AMAZON);
        }

        public void removeFlurryAd() {
            removeMessages(AD_SHOW_FLURRY);
        }
    }

    /**
     * Each request method stores its payload in a field and then sends an empty message. A second
     * call before the first is handled overwrites the payload, so both messages see only the
     * latest value. Only a dismissal carries its dialog in the message, so each dialog closes.
     */
    class MyViewUpdateHandler extends Handler {

        static final int MSG_DISMISS_PROGRESSDIALOG = 0;
        static final int MSG_GOTO_SERCHRESULT = 1;
        static final int MSG_MAKE_TOAST = 2;
        static final int MSG_UPDATE_ADAPTER = 3;
        static final int MSG_SHOW_EXIT_DIALOG = 4;
        static final int MSG_SHOW_MENU = 5;

        ProgressDialog mProgressDialog;
        ArrayList<String> mKeywordsArray;
        int mResultCounts;
        String mToastMessage;
        BaseAdapter mAdapter;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_DISMISS_PROGRESSDIALOG:
                    mProgressDialog = (ProgressDialog) msg.obj;
                    // isShowing guards against dismissing a dialog that is already closed.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case MSG_GOTO_SERCHRESULT:
                    // Runs on the UI thread, so starting the search activity here is allowed.
                    AcvBase.this.gotoSearchResult(mKeywordsArray, mResultCounts);
                    break;
                case MSG_MAKE_TOAST:
                    if (mToastMessage != null) {
                        Toast.makeText(AcvBase.this, mToastMessage, Toast.LENGTH_LONG).show();
                    }
                    break;
                case MSG_UPDATE_ADAPTER:
                    if (mAdapter != null) {
                        // The subclass hook runs before notifyDataSetChanged, so the adapter sees
                        // any data the hook prepares.
                        updateViewAfterSyncTags();
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_SHOW_EXIT_DIALOG:
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            AcvBase.this);
                    builder.setTitle(getString(R.string.dialog_exit_title));
                    builder.setMessage(getString(R.string.dialog_exit_message));

                    builder.setPositiveButton(getString(R.string.dialog_ok_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The analytics agent is told the process is ending before
                                    // System.exit(0) terminates it.
                                    MobclickAgent.onKillProcess(AcvBase.this);
                                    System.exit(0);
                                }
                            });

                    builder.setNegativeButton(
                            getString(R.string.dialog_cancel_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create();
                    builder.show();
                    break;
                case MSG_SHOW_MENU:
                    if (tabMenu != null) {
                        MyMenu mMenu = tabMenu;
                        // Menu state is reset before each toggle; updateMenu toggles without this
                        // reset.
                        mMenu.initMenuStatus();
                        if (mMenu.isShowing()) {
                            mMenu.dismiss();
                        } else {
                            View parentView = AcvBase.this.findViewById(R.id.main);
                            // If R.id.main is absent, the menu is simply not shown.
                            if (mMenu != null && parentView != null) {
                                Debug.v("MENU AND PARENTVIEW BOTH NOT NULL");
                                mMenu.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                            }
                        }

                    }
                    break;
            }
        }

        /**
         * The dialog travels inside the message itself, and sendMessage can be called from any
         * thread.
         */
        public void dismissProgressDialog(ProgressDialog aProgressDialog) {
            sendMessage(obtainMessage(MSG_DISMISS_PROGRESSDIALOG, aProgressDialog));
        }

        /**
         * The payload fields are written on the caller's thread and read later on the UI thread
         * when the message is handled.
         */
        public void gotoSearchResult(ArrayList<String> aKeywordsArray, int aResultCounts) {
            mKeywordsArray = aKeywordsArray;
            mResultCounts = aResultCounts;
            sendEmptyMessage(MSG_GOTO_SERCHRESULT);
        }

        public void makeTostMessage(String aMessage) {
            mToastMessage = aMessage;
            sendEmptyMessage(MSG_MAKE_TOAST);
        }

        public void updateMyAdapter(BaseAdapter aAdapter) {
            mAdapter = aAdapter;
            sendEmptyMessage(MSG_UPDATE_ADAPTER);
        }

        public void showExitDialog() {
            sendEmptyMessage(MSG_SHOW_EXIT_DIALOG);
        }

        public void showMenu() {
            sendEmptyMessage(MSG_SHOW_MENU);
        }
    }
}
