/*
 * Runs the launch screen. A fade-in loading container plays first, and loadingHidden, the loading
 * helper listener's callback, then bounces in the logo and the gallery button. The ad manager
 * singleton is created if it is missing, and this activity registers as its listener. Its banner,
 * native and interstitial callbacks then decide which of the banner holder and the native holder
 * is visible. Tapping the gallery button sets the shared edit flags for a single-photo
 * background-eraser flow, counts toward a rate prompt stored in the "Start" preferences, and opens
 * the eraser gallery. Once PhotoStudio.LOADING_HIDE is set, later calls to loading skip the
 * animation.
 */
package com.LorsaLia;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LorsaLia.Manager.WebelinxAdManager;
import com.LorsaLia.galleries.NewGalleryEraserActivity;
import com.LorsaLia.galleries.NewMainActivity;
import com.LorsaLia.helpers.LoadingHelper;
import com.LorsaLia.helpers.appHelpers.PhotoStudio;
import com.LorsaLia.models.Constants;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Random;

public class NewStartActivity extends StartActivity implements LoadingHelper.ILoadingHelperListener, WebelinxAdManager.AdManagerListener {

    /**
     * Preferences file "Start". In this file it only holds the rated flag that checkCount reads.
     */
    SharedPreferences sp_start;
    /**
     * Editor shared by the whole activity; the rate dialog writes the rated flag through it.
     */
    SharedPreferences.Editor editor;
    private RelativeLayout layoutRoot;
    ImageLoader imageLoader;
    private RelativeLayout BannerHolder;
    private RelativeLayout loadingContainer, NativeHolder;
    /**
     * These two flags gate onResume. initNativeAdFB runs only when both are false; otherwise both
     * are cleared. Because onCreate sets isBannerClicked to true, the first resume clears the
     * flags instead of calling it.
     */
    private boolean isBannerClicked;
    private boolean isInterstitialShow;
    private RelativeLayout logoContainer;
    private ImageView galleryButton;
    /**
     * Set once a native ad has been placed, after which onBannerLoaded no longer brings the banner
     * back over it.
     */
    private boolean nativeLoaded = false;

    /**
     * Preference key saying the user went to the store from the rate dialog; while it is true,
     * checkCount never prompts again.
     */
    private String ratedSP = "RATED_SP";
    boolean firstTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_start);
        // The ad manager is a singleton, so a new one is constructed only when getInstance is
        // null; the calls below depend on it existing.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext(), true);
        }
        firstTime = true;
        // init must run before the next lines, because it looks up layoutRoot, logoContainer and
        // the holders they use.
        init();

        // The backgrounds are found by resource name at run time; getIdentifier returns 0 when the
        // package has no drawable with that name.
        layoutRoot.setBackgroundResource(getResources().getIdentifier("bg", "drawable",getPackageName()) );
        logoContainer.setBackgroundResource(getResources().getIdentifier("logo", "drawable",getPackageName()));
        sp_start = getSharedPreferences("Start", MODE_PRIVATE);
        editor = sp_start.edit();

        // loading reads NativeHolder, galleryButton and logoContainer, so it relies on init having
        // already run.
        loading();

        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            // The exit ad is loaded here so that onBackPressed can try to show it later.
            WebelinxAdManager.getInstance().loadUnityExitAd(this);
        }
        // Starting with isBannerClicked true makes the first onResume reset both flags instead of
        // calling initNativeAdFB.
        isBannerClicked = true;
        isInterstitialShow = false;
        NativeHolder.setVisibility(View.GONE);
        initBannerAM();

        findViewById(R.id.privacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewStartActivity.this, PrivacyPolicyActivity.class));
            }
        });

        editor.apply();

    }

    /**
     * Hides the native holder, the gallery button and the logo. If LOADING_HIDE is false, it fades
     * the loading container in over 3 s, then starts the progress animation and configures the
     * image loader. If it is true, it removes the loading container and shows the native holder,
     * the button and the logo at once.
     */
    private void loading() {
        NativeHolder.setVisibility(View.GONE);
        galleryButton.setVisibility(View.INVISIBLE);
        logoContainer.setVisibility(View.INVISIBLE);
        if (!PhotoStudio.LOADING_HIDE) {
            // The helper is bound to the same container that the fade animation plays on.
            loadingHelper = new LoadingHelper(findViewById(R.id.loadingContainerR));
            loadingHelper.setListener(this);
            YoYo.with(Techniques.FadeInDown)
                    .duration(3000)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            loadingContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            loadingHelper.startAnimationOfProgress();
                            // The image loader is configured only after the fade ends, so the
                            // LOADING_HIDE branch never calls initImageLoader.
                            initImageLoader();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .playOn(findViewById(R.id.loadingContainerR));
        } else {
            // The null check lets a layout leave out the loading container.
            if (findViewById(R.id.loadingContainerR) != null)
                findViewById(R.id.loadingContainerR).setVisibility(View.GONE);
            NativeHolder.setVisibility(View.VISIBLE);
            galleryButton.setVisibility(View.VISIBLE);
            logoContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Puts the ad manager's banner view into BannerHolder. With no ad manager, it looks the holder
     * up again and empties it.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            // While a banner holder exists, the native holder is hidden, so the banner takes the
            // ad slot first.
            NativeHolder.setVisibility(View.GONE);
        }
        if (WebelinxAdManager.getInstance() != null) {
            BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        } else {
            BannerHolder = findViewById(R.id.adView);
            BannerHolder.removeAllViews();

            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    /**
     * Resets the shared tap counter to 0 before showing the dialog. With countTop 10, the next
     * prompt therefore comes on the 11th gallery tap after this one.
     */
    private void showRateDialog() {
        PhotoStudio.counter = 0;
        final Dialog rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the custom layout's own shapes visible.
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.setContentView(R.layout.dilaog_layout);

        TextView text = rateDialog.findViewById(R.id.dialog_text);
        text.setText(getString(R.string.rate_dialog_text));
        Button buttonYes = rateDialog.findViewById(R.id.dialog_button_yes);

        buttonYes.setBackgroundResource(R.drawable.btn_empty);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(getString(R.string.link_to_app));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // When no activity can open the store link, the dialog stays open and only a toast
                // is shown, and the app is not marked as rated.
                if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    editor.putBoolean(ratedSP, true);
                    editor.apply();
                    rateDialog.dismiss();
                    startActivityForResult(intent, 1234);
                } else {
                    Toast.makeText(getApplicationContext(), "Rate not available.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button buttonNO = rateDialog.findViewById(R.id.dialog_button_no);
        buttonNO.setBackgroundResource(R.drawable.btn_empty);
        buttonNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining does not set the rated flag, so the prompt comes back once the counter
                // fills again.
                rateDialog.dismiss();
            }
        });
        rateDialog.show();
    }


    @Override
    public void init() {
        super.init();
        layoutRoot = findViewById(R.id.root);
        BannerHolder = findViewById(R.id.adView);
        NativeHolder = findViewById(R.id.native_ad_holder);
        loadingContainer = findViewById(R.id.loadingContainerR);
        logoContainer = findViewById(R.id.logoContainer);
        // nextInt(6) gives 0 to 5, so countTop falls between 10 and 15 inclusive and is redrawn on
        // every init call.
        PhotoStudio.countTop = new Random().nextInt(6)+10;

        galleryButton = findViewById(R.id.start_gallery);


        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the rate dialog is due, it is shown on this activity even though the
                // gallery activity is started right after.
                checkCount();
                // These flags live in the Constants singleton and pick the editing mode. Of them,
                // only single photo and background eraser are turned on here.
                Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                Constants.getInstance(getApplicationContext()).setBlender(false);
                Constants.getInstance(getApplicationContext()).setPip(false);
                Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                Constants.getInstance(getApplicationContext()).setMirror(false);
                Constants.getInstance(getApplicationContext()).setSplash(false);
                Constants.getInstance(getApplicationContext()).setCollage(false);
                Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                Constants.getInstance(getApplicationContext()).setPip(false);
                Constants.getInstance(getApplicationContext()).setBackgroundEraser(true);
                // Limits the gallery to picking a single photo.
                NewMainActivity.CURRENT_MAX_SELECT = 1;
                PhotoStudio.scratchEditor = false;
                loadingContainer.setVisibility(View.GONE);
                // With LOADING_HIDE true, any later call to loading skips the animation and shows
                // the logo and button straight away.
                PhotoStudio.LOADING_HIDE = true;
                startNewActivity(NewGalleryEraserActivity.class, false);
            }
        });

    }

    /**
     * Each tap raises the counter until it reaches countTop. The next tap shows the rate dialog
     * instead, and the dialog resets the counter to 0. With countTop 10, taps 1 to 10 count up and
     * tap 11 shows the dialog. Once the user has gone to the store to rate, it is not shown again.
     */
    public void checkCount() {
        if (PhotoStudio.counter >= PhotoStudio.countTop && !sp_start.getBoolean(ratedSP, false)) {
            showRateDialog();
        } else {
            PhotoStudio.counter++;
        }
    }

    /**
     * PrivacyPolicyActivity also registers itself as the ad manager's listener. Resuming here
     * takes the callbacks back and requests a fresh native ad.
     */
    @Override
    public void onResume() {
        clicked = false;
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            WebelinxAdManager.getInstance().getNativeAd();
        }
        // Once one resume has cleared both flags, later resumes call initNativeAdFB unless a flag
        // has been set again in between.
        if (!isBannerClicked && !isInterstitialShow) {
            initNativeAdFB();
        } else {
            isInterstitialShow = false;
            isBannerClicked = false;
        }

        // Fallback used when init found no adView holder: the adsdkContent view is emptied and
        // given a banner.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.adsdkContent);
            BannerHolder.removeAllViews();

            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
        // inApp is a static flag on the ad manager; it is true while this screen is resumed and
        // cleared again in onPause.
        WebelinxAdManager.inApp = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cast requires the holder's first child to be an AdView. It is destroyed before the
        // ad manager's exitApp runs.
        if (BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
        }
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().exitApp();
        }
    }


    private void initNativeAdFB() {
    }

    @Override
    public void loadingHidden() {
        YoYo.with(Techniques.BounceInLeft)
                .duration(2000)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        logoContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        YoYo.with(Techniques.BounceInRight)
                                .duration(2000)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        galleryButton.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        init();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                })
                                .playOn(galleryButton);

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(logoContainer);

    }

    @Override
    public void onBackPressed() {
        if (WebelinxAdManager.getInstance() != null) {
            // When the exit ad is shown, onInterstitialClose finishes the activity after it
            // closes. super.onBackPressed() runs only without an ad manager.
            if (!WebelinxAdManager.getInstance().showUnityAd()) {
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Configures the image loader singleton with disk caching, stretched exact scaling, RGB_565
     * bitmaps and a weak-reference memory cache. UIApplication.onCreate also calls init on the
     * same singleton with its own configuration.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache()).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

    }

    @Override
    public void onInterstitialShow(String adName) {

        // Only the interstitial named by the StartAd string hides the loading screen, and it also
        // sets LOADING_HIDE so later calls to loading skip the animation.
        if (adName.equalsIgnoreCase(getString(R.string.StartAd))) {
            loadingHelper.hideLoading(true);
            PhotoStudio.LOADING_HIDE = true;
        }

    }

    @Override
    public void onInterstitialClose(String adName) {
        // Only the exit ad finishes this activity; after any other interstitial closes, the user
        // stays on this screen.
        if (adName.equalsIgnoreCase(getString(R.string.ExitAd))) {
            finish();
        }
    }

    @Override
    public void onNativeClicked() {
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().getNativeAd();
        }
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {

        // A non-null ad hides the banner and fills the native holder. A null ad, or a missing
        // holder, hides the native holder instead.
        if (unifiedNativeAd != null && NativeHolder != null) {
            nativeLoaded = true;
            BannerHolder.setVisibility(View.GONE);

            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                    .inflate(R.layout.advanced_native_ad, null);

            // The asset views are registered and filled before setNativeAd hands the ad to the
            // view. Headline, body and call to action are cut to 30, 90 and 15 characters by
            // reformatText.
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setMediaView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

            ((TextView) adView.getHeadlineView()).setText(reformatText(unifiedNativeAd.getHeadline(), 30));
            ((TextView) adView.getBodyView()).setText(reformatText(unifiedNativeAd.getBody(), 90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(unifiedNativeAd.getCallToAction(), 15));

            adView.setNativeAd(unifiedNativeAd);

            // Clearing first means a newly loaded ad replaces the previous one instead of being
            // stacked beside it.
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(adView);
            Log.v("NATIVE_TEST", "object received");


        } else {
            if (NativeHolder!=null)
            {
                NativeHolder.setVisibility(View.GONE);
            }
            Log.v("NATIVE_TEST", "object NOT received");
        }

    }

    /**
     * Cuts the text to reqLength characters and appends "...". For example, a 40-character
     * headline with reqLength 30 becomes its first 30 characters plus "...", which is 33
     * characters. Text at or under the limit is returned unchanged, and null becomes "".
     */
    public CharSequence reformatText(CharSequence txt, int reqLength) {
        if (txt != null) {
            if (txt.length() > reqLength) {
                return txt.subSequence(0, reqLength) + "...";
            } else {
                return txt;
            }
        } else {
            return "";
        }
    }

    @Override
    public void onBannerClicked() {
        // Destroys and removes the clicked banner, then adds a fresh one from the ad manager. The
        // cast requires the holder's first child to be an AdView.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
            BannerHolder.removeAllViews();

            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void onBannerLoaded() {
        // A loaded banner is shown only while no native ad has been placed.
        if (BannerHolder != null && !nativeLoaded) {
            BannerHolder.setVisibility(View.VISIBLE);
            NativeHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {

        // When the banner fails, the native holder takes the slot, whether or not an ad has been
        // placed in it.
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
            NativeHolder.setVisibility(View.VISIBLE);

        }
    }
}
