/*
 * Shows the privacy-policy text with tappable links and takes over the ad manager's listener while
 * it is open. Pressing back tries the interstitial named by the Back string. The activity finishes
 * at once only when there is no ad manager or showAd returns false; otherwise onInterstitialClose
 * finishes it after the interstitial closes. The other ad callbacks do nothing.
 */
package com.LorsaLia;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.LorsaLia.Manager.WebelinxAdManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class PrivacyPolicyActivity extends Activity implements WebelinxAdManager.AdManagerListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // A new ad manager is constructed on every open, with false as the second argument,
        // whereas NewStartActivity constructs one only when getInstance is null.
        new WebelinxAdManager(PrivacyPolicyActivity.this, false);
        if (WebelinxAdManager.getInstance() != null){
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }

        ((TextView)findViewById(R.id.txtPrivacyPolicyBody)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView)findViewById(R.id.txtPrivacyPolicyLink)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackPressed() {
        if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Back))){
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The static inApp flag is cleared on pause and set on resume, as on the start screen.
        WebelinxAdManager.inApp=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp=true;

    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {

    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onInterstitialShow(String s) {

    }

    @Override
    public void onBannerFailedToLoad() {

    }

    @Override
    public void onInterstitialClose(String s) {
        finish();
    }
}
