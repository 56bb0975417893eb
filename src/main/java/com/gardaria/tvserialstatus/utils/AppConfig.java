/*
 * Holds the app's settings and the lists its screens share, in one instance created when the class
 * loads. The constructor fills in the fixed paths, names and ad ids. initConfig empties the shared
 * lists and the page counter for a new run, and loadConfig restores the defaults together with the
 * saved token. onPageShown counts pages across the app and tries an interstitial on every
 * pagesPerInterstitial-th one. isNetworkAvailable is the connectivity check used by onPageShown
 * and by LatestFragment before it sends a request.
 */
package com.gardaria.tvserialstatus.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's settings and the lists that its screens share. One instance, reached as INSTANCE or
 * AdConfig.
 */
public final class AppConfig {
    public static final AppConfig INSTANCE = new AppConfig();
    /**
     * Both names point to the same object, so a value set through one is seen through the other.
     */
    public static final AppConfig AdConfig = INSTANCE;

    /**
     * The lists are returned by reference, so a caller that adds to one changes what every other
     * user of that list sees.
     */
    private ArrayList<HashMap<String, String>> storeList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> imageList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> textList = new ArrayList<>();
    /**
     * Has no default. It stays null until setSecureToken is called or loadConfig finds a token in
     * preferences.
     */
    private String secureToken;
    /**
     * Set by setNativeValue and returned by getAdmobAppId. It has no default.
     */
    private String nativeValue;
    /**
     * Counts shown pages for the whole app, not per screen. Only initConfig sets it back to zero.
     */
    private int pageCount;

    private String baseUrl;
    private String dataPath;
    private String imageEndpoint;
    private String textStatusPath;
    private String latestVideosPath;
    private String popularVideosPath;
    private String relatedVideosPath;
    private String videoActionPath;
    private String reportVideoPath;
    private String applicationId;
    private String categoryName;
    private String reportCategory;
    private String folderName;
    private String facebookBannerId;
    private String fbRectangleId;
    private String admobBannerId;
    private String admobInterstitialId;
    /**
     * Used as the divisor in onPageShown, so it must stay above zero.
     */
    private int pagesPerInterstitial;

    private AppConfig() {
        initDefaults();
    }

    /**
     * The base URL points at the API replacement on this machine (stubs/server). The ad ids are
     * placeholders, not real placements.
     */
    public final void initDefaults() {
        baseUrl = "http://localhost:8089/";
        dataPath = "api/stores";
        imageEndpoint = "api/images";
        textStatusPath = "api/texts";
        latestVideosPath = "api/videos/latest";
        popularVideosPath = "api/videos/popular";
        relatedVideosPath = "api/videos/related";
        videoActionPath = "api/videos/action";
        reportVideoPath = "api/videos/report";
        applicationId = "com.gardaria.tvserialstatus";
        categoryName = "tv_serial";
        reportCategory = "video";
        folderName = "TvSerialStatus";
        facebookBannerId = "000000000000000_000000000000001";
        fbRectangleId = "000000000000000_000000000000002";
        admobBannerId = "ca-app-pub-0000000000000000/0000000001";
        admobInterstitialId = "ca-app-pub-0000000000000000/0000000002";
        pagesPerInterstitial = 4;
    }

    /**
     * Starts a new run: the shared lists and the page count begin empty.
     */
    public final void initConfig() {
        // New list objects are created rather than the old ones cleared, so anyone still holding
        // an old list keeps its contents.
        storeList = new ArrayList<>();
        imageList = new ArrayList<>();
        textList = new ArrayList<>();
        pageCount = 0;
    }

    /**
     * The defaults again, with the token saved in preferences, so a screen that Android restores
     * without the splash still has its settings.
     */
    public final void loadConfig(Context context) {
        // Resets the paths and ids first. initDefaults leaves secureToken alone, so the token is
        // handled separately on the next line.
        initDefaults();
        PreferenceHelper prefs = PreferenceHelper.Companion.getInstance(context);
        // The token already in memory is passed as the fallback, so it is kept when preferences
        // hold none.
        secureToken = prefs.getString(PreferenceHelper.Companion.getTokenKey(), secureToken);
    }

    public final boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline instead of throwing.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // Any connected active network passes. The check does not test whether the server can
        // actually be reached.
        return info != null && info.isConnected();
    }

    /**
     * Counts a shown page; every pagesPerInterstitial-th one, while online, loads an interstitial
     * and shows it once it is loaded.
     */
    public final void onPageShown(Context context) {
        // Example with 4 pages per interstitial: calls 4, 8 and 12 try an ad. If call 4 happens
        // offline it is skipped, not moved to call 5.
        pageCount++;
        if (pageCount % pagesPerInterstitial == 0 && isNetworkAvailable(context)) {
            // A new interstitial is made each time and shown from onAdLoaded. If the load fails
            // nothing is shown, and the counter has already moved on.
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(admobInterstitialId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }
            });
            // loadAd returns at once. The show happens later, whenever the listener is told the ad
            // has loaded.
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public final ArrayList<HashMap<String, String>> getStoreList() {
        return storeList;
    }

    public final ArrayList<HashMap<String, String>> getImageList() {
        return imageList;
    }

    /**
     * Replaces the list object itself. References taken earlier through getImageList still point
     * to the old list.
     */
    public final void setImageList(ArrayList<HashMap<String, String>> imageList) {
        this.imageList = imageList;
    }

    public final ArrayList<HashMap<String, String>> getTextList() {
        return textList;
    }

    /**
     * Same as setImageList: earlier references keep the old list object.
     */
    public final void setTextList(ArrayList<HashMap<String, String>> textList) {
        this.textList = textList;
    }

    public final String getSecureToken() {
        return secureToken;
    }

    public final void setSecureToken(String secureToken) {
        this.secureToken = secureToken;
    }

    public final void setNativeValue(String nativeValue) {
        this.nativeValue = nativeValue;
    }

    public final String getAdmobAppId() {
        return nativeValue;
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    public final String getDataPath() {
        return dataPath;
    }

    public final String getImageEndpoint() {
        return imageEndpoint;
    }

    public final String getTextStatusPath() {
        return textStatusPath;
    }

    public final String getLatestVideosPath() {
        return latestVideosPath;
    }

    public final String getPopularVideosPath() {
        return popularVideosPath;
    }

    public final String getRelatedVideosPath() {
        return relatedVideosPath;
    }

    public final String getVideoActionPath() {
        return videoActionPath;
    }

    public final String getReportVideoPath() {
        return reportVideoPath;
    }

    public final String getApplicationId() {
        return applicationId;
    }

    public final String getCategoryName() {
        return categoryName;
    }

    public final String getReportCategory() {
        return reportCategory;
    }

    public final String getFolderName() {
        return folderName;
    }

    public final String getFacebookBannerId() {
        return facebookBannerId;
    }

    public final String getFbRectangleId() {
        return fbRectangleId;
    }

    public final String getAdmobBannerId() {
        return admobBannerId;
    }
}
