package com.LorsaLia.Manager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Hands the screens their banner, native ad and interstitials and reports back through
 * AdManagerListener. The ads SDK here is the stand-in in stubs/, which fills no ad: no
 * interstitial is shown, so the screens finish by themselves.
 */
public class WebelinxAdManager {
    private static WebelinxAdManager instance;
    public static boolean inApp;

    private AdManagerListener listener;

    /** isStart is true for the manager that the start screen makes. */
    public WebelinxAdManager(Context context, boolean isStart) {
        instance = this;
    }

    public static WebelinxAdManager getInstance() {
        return instance;
    }

    public void setAdManagerListener(AdManagerListener listener) {
        this.listener = listener;
    }

    public AdView getBanner(Activity activity) {
        return new AdView(activity);
    }

    /** Asks for a native ad; the listener hears onNativeLoaded only once one is filled. */
    public void getNativeAd() {
    }

    /** Shows the interstitial of that placement; false when none is ready. */
    public boolean showAd(String placement) {
        return false;
    }

    public boolean showUnityAd() {
        return false;
    }

    public void loadUnityExitAd(Activity activity) {
    }

    /** Drops the manager when the app closes; the next start makes a new one. */
    public void exitApp() {
        listener = null;
        instance = null;
    }

    public interface AdManagerListener {
        void onBannerLoaded();

        void onNativeLoaded(UnifiedNativeAd unifiedNativeAd);

        void onBannerClicked();

        void onNativeClicked();

        void onInterstitialShow(String placement);

        void onBannerFailedToLoad();

        void onInterstitialClose(String placement);
    }
}
