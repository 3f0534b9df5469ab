/*
 * Shows the finished image from PhotoStudio.finishBitmap and offers share targets, store links,
 * saving to storage and starting a new image, while hosting banner and native ads from
 * WebelinxAdManager. onCreate builds the views, the image loader and the banner. onResume
 * registers this activity as the ad listener again, requests a native ad, and finishes the
 * activity when write-storage permission is missing. A save runs checkPermissionAndRun, then
 * saveAs, then SaveTask, which calls saveImage off the main thread and holds taskExecute so the
 * share and main buttons ignore taps meanwhile. Ad callbacks use isShareDone and the Back
 * placement so that leaving the screen can wait for an interstitial to close.
 */
package com.LorsaLia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LorsaLia.Manager.WebelinxAdManager;
import com.LorsaLia.helpers.AndroidFileIO;
import com.LorsaLia.helpers.FileIO;
import com.LorsaLia.helpers.SingleMediaScanner;
import com.LorsaLia.helpers.appHelpers.PhotoStudio;
import com.LorsaLia.helpers.appHelpers.Resources;
import com.LorsaLia.helpers.share.ShareManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Receives share-task results through IShareTaskStatus and ad events through AdManagerListener.
 * This instance is set as the ad manager's listener in onCreate and again on each onResume, so
 * callbacks reach the visible screen.
 */
public class FinishAndSaveActivity extends Activity implements ShareManager.IShareTaskStatus, WebelinxAdManager.AdManagerListener {
    ImageView finishIV, mainOpt1, mainOpt2, mainOpt3, mainOpt4, mainOpt5, mainOpt6, hoverOpt1, hoverOpt2, hoverOpt3, hoverOpt4;
    Button newBtn, backBtn;
    LinearLayout mainOpt, hoverOpt;
    /**
     * Holds the file written by the last successful SaveTask, or null when that save failed;
     * onDestroy drops the reference.
     */
    File shareImage;
    /**
     * A separate mutable copy made by saveImage before it recycles its working bitmap; onStop
     * recycles it only when the activity is finishing.
     */
    Bitmap shareBitmap;
    public ImageView progressBar;
    /**
     * The last file name passed to writeFile by saveImage.
     */
    String myName;
    /**
     * Used both for the runtime permission request and for the app-settings screen started for
     * result, so both paths end in saveAs once access is granted.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
    /**
     * taskExecute is true from SaveTask.onPreExecute until onPostExecute, onCancelled or the next
     * onResume, and blocks the main and hover buttons. isShareDone marks that the interstitial
     * after a share is showing, so closing it does not finish this activity.
     */
    boolean taskExecute = false, isShareDone = false;
    /**
     * nativeLoaded keeps a later banner load from showing over a loaded native ad. isSavedMsg
     * switches the new-image dialog to its after-save text once a save has written a file.
     */
    private boolean nativeLoaded = false, isSavedMsg = false;
    /**
     * Static, so it outlives this activity instance until setEditor replaces it; the new-image
     * confirmation stops and finishes this editor.
     */
    static EditorActivity editorActivity;
    ImageLoader imageLoader;
    RelativeLayout Container,nativeAdHolder;

    private RelativeLayout BannerHolder;
    private RelativeLayout NativeHolder;
    /**
     * Set by onInterstitialShow and cleared on the next onResume.
     */
    private boolean isInterstitialShow;

    /**
     * Keeps the editor in the static field so a later FinishAndSaveActivity can close it from the
     * new-image dialog.
     */
    public static void setEditor(EditorActivity editor) {
        editorActivity = editor;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_finish_and_save);
        // Creates the ad manager only when none exists; every later use still checks getInstance
        // for null before calling it.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext(), false);
        }

        // The holders are looked up before initView and initImageLoader, because initImageLoader
        // ends in initBannerAM, which needs BannerHolder assigned.
        BannerHolder = findViewById(R.id.adView);
        NativeHolder = findViewById(R.id.native_ad_holder);
        hoverOpt = findViewById(R.id.hover_options);

        initView();
        initImageLoader();
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        isInterstitialShow = false;
    }

    /**
     * Sets up the global image loader with disc caching, exact-stretch scaling, RGB_565 bitmaps
     * (two bytes per pixel) and a weak-reference memory cache, then adds the banner.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache()).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        initBannerAM();
    }

    /**
     * Adds the manager's banner view to BannerHolder. When no manager instance exists, the else
     * branch looks the holder up again and clears it before checking for the manager a second
     * time.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            else {
                BannerHolder = findViewById(R.id.adView);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    /**
     * Binds the views, shows the finished bitmap and wires the buttons. A long press on the first
     * main option opens the hover share menu, and that menu hides itself again as soon as it loses
     * focus.
     */
    public void initView() {
        nativeAdHolder = findViewById(R.id.native_ad_holder);
        RelativeLayout mainLayout = findViewById(R.id.rootLayout);
        // getIdentifier looks the drawable up by name at run time and returns 0 when no drawable
        // named bg exists.
        int imageResource = getResources().getIdentifier("bg", "drawable", getPackageName());
        mainLayout.setBackgroundResource(imageResource);
        progressBar = findViewById(R.id.progressBar);
        Container = findViewById(R.id.Container);
        progressBar.setVisibility(View.GONE);

        finishIV = findViewById(R.id.finishImageView);
        // Shows the shared static bitmap itself; saveImage works on copies so the image on screen
        // is never recycled by a save.
        finishIV.setImageBitmap(PhotoStudio.finishBitmap);

        // Taking focus here pulls it away from hoverOpt, which hides the hover menu through its
        // focus listener.
        finishIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishIV.setFocusable(true);
                finishIV.setFocusableInTouchMode(true);
                finishIV.requestFocus();
            }
        });


        newBtn = findViewById(R.id.buttonNew);
        backBtn = findViewById(R.id.buttonBack);
        newBtn.setOnClickListener(buttonClickListener);
        backBtn.setOnClickListener(buttonClickListener);

        mainOpt = findViewById(R.id.mainManuLayout);
        mainOpt1 = findViewById(R.id.mainOption1);
        mainOpt2 = findViewById(R.id.mainOption2);
        mainOpt3 = findViewById(R.id.mainOption3);
        mainOpt4 = findViewById(R.id.mainOption4);
        mainOpt5 = findViewById(R.id.mainOption5);
        mainOpt6 = findViewById(R.id.mainOption6);

        hoverOpt1 = findViewById(R.id.hoverOption1);
        hoverOpt2 = findViewById(R.id.hoverOption2);
        hoverOpt3 = findViewById(R.id.hoverOption3);
        hoverOpt4 = findViewById(R.id.hoverOption4);
        // for main options buttons
        for (int i = 1; i < 6; i++) getImageViewByNumber(i).setOnClickListener(mainButtonClickListener);

        // for hover options buttons
        mainOpt1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Opening the hover menu hides the native ad, and the focus listener below shows
                // it again when the menu closes.
                hoverOpt.setVisibility(View.VISIBLE);
                hoverOpt.requestFocus();
                nativeAdHolder.setVisibility(View.GONE);
                // The hover listeners are set on each long press, replacing any earlier ones;
                // getHoverImageViewByNumber covers exactly the numbers 1 to 4.
                for (int i = 1; i <= 4; i++)
                    getHoverImageViewByNumber(i).setOnClickListener(hoverButtonClickListener);
                return true;
            }
        });

        // The menu must be focusable in touch mode for requestFocus to succeed; otherwise it would
        // never get focus and the focus-loss handler that hides it would not run.
        hoverOpt.setFocusable(true);
        hoverOpt.setFocusableInTouchMode(true);
        hoverOpt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hoverOpt.setVisibility(View.GONE);
                    nativeAdHolder.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    View.OnClickListener hoverButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ignored while a SaveTask is running. taskExecute is set in onPreExecute and cleared
            // in onPostExecute, onCancelled and onResume.
            if (!taskExecute) {
                // Each share re-initialises the share manager with the current finish bitmap and
                // the link, message and title strings, so a change to the bitmap is picked up at
                // share time.
                ShareManager.getInstance().initShareManager(FinishAndSaveActivity.this, PhotoStudio.finishBitmap,
                        getString(R.string.link), getString(R.string.message), getString(R.string.title));
                switch (view.getId()) {
                    case R.id.hoverOption1:
                        // Each case passes a single app package name, limiting the share to that
                        // one app.
                        ShareManager.getInstance().shareViaSocialNetworks(new String[]{"com.google.android.apps.plus"});
                        break;
                    case R.id.hoverOption2:
                        ShareManager.getInstance().shareViaSocialNetworks(new String[]{"com.facebook.katana"});
                        break;
                    case R.id.hoverOption3:
                        ShareManager.getInstance().shareViaSocialNetworks(new String[]{"com.twitter.android"});
                        break;
                    case R.id.hoverOption4:
                        ShareManager.getInstance().shareViaSocialNetworks(new String[]{"com.instagram.android"});
                        break;
                }
                // The menu is hidden directly after starting the share; its focus listener, which
                // also restores the native ad, does not run from this call.
                hoverOpt.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Taps are ignored while a SaveTask runs. Moving focus to mainOpt first also closes the hover
     * menu through its focus listener.
     */
    View.OnClickListener mainButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!taskExecute) {
                mainOpt.setFocusable(true);
                mainOpt.setFocusableInTouchMode(true);
                mainOpt.requestFocus();
                ShareManager.getInstance().initShareManager(FinishAndSaveActivity.this, PhotoStudio.finishBitmap,
                        getString(R.string.link), getString(R.string.message), getString(R.string.title));

                Intent reviewIntent;
                switch (view.getId()) {
                    case R.id.mainOption1:
                        // The first option only shows a hint, because its real action, the hover
                        // menu, opens on a long press.
                        Toast.makeText(FinishAndSaveActivity.this, "Press and Hold!!!", Toast.LENGTH_LONG).show();
                        break;
                    case R.id.mainOption2:
                        reviewIntent = new Intent(Intent.ACTION_VIEW);
                        reviewIntent.setData(Uri.parse(getString(R.string.link_to_store)));
                        // resolveActivity returns null when no installed app can open the link, so
                        // the intent is skipped instead of throwing ActivityNotFoundException.
                        if (reviewIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(reviewIntent);
                        }
                        break;
                    case R.id.mainOption3:
                        reviewIntent = new Intent(Intent.ACTION_VIEW);
                        reviewIntent.setData(Uri.parse(getString(R.string.link_to_app)));
                        if (reviewIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(reviewIntent);
                        }
                        break;
                    case R.id.mainOption4:
                        // Either saves at once or asks for storage access, in which case the
                        // permission result callback starts the save.
                        checkPermissionAndRun();
                        break;
                    case R.id.mainOption5:
                        // Called without package names, so the share is not limited to one app.
                        ShareManager.getInstance().shareViaSocialNetworks();
                        break;
                }
            }
        }
    };

    /**
     * Back goes through onBackPressed and its ad handling. New asks for confirmation first, with
     * the after-save message once isSavedMsg is set.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.buttonBack) {
                onBackPressed();
            } else if (view.getId() == R.id.buttonNew) {
                mainOpt.setFocusable(true);
                mainOpt.setFocusableInTouchMode(true);
                mainOpt.requestFocus();
                AlertDialog.Builder builder = new AlertDialog.Builder(FinishAndSaveActivity.this);
                if (!isSavedMsg) {
                    builder.setMessage(getString(R.string.CreateNewImageMessage)).setPositiveButton(getString(R.string.CreateNewImageYes), dialogClickListener)
                            .setNegativeButton(getString(R.string.CreateNewImageNo), dialogClickListener).show();
                } else {
                    builder.setMessage(getString(R.string.ExitAfterSaveMessage)).setPositiveButton(getString(R.string.CreateNewImageYes), dialogClickListener)
                            .setNegativeButton(getString(R.string.CreateNewImageNo), dialogClickListener).show();
                }
            }
        }
    };
    /**
     * Confirming stops and finishes the editor and any PhotoStudio eraser activities, resets
     * PhotoStudio, starts NewStartActivity unless Resources.isMultiDerivats is set, and clears the
     * shared bitmaps. finish is called here only when showAd reports no ad; when the Back
     * interstitial shows, onInterstitialClose finishes instead.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (editorActivity != null) {
                        editorActivity.stopSelf();
                        editorActivity.finish();
                    }
                    // Any exception from closing the eraser activities is printed and swallowed,
                    // so the reset and navigation below still run.
                    try {
                        if (PhotoStudio.getInstance().mBgdEraserGallery != null) {
                            PhotoStudio.getInstance().mBgdEraserGallery.selfClean();
                            PhotoStudio.getInstance().mBgdEraserGallery.finish();
                        }
                        if (PhotoStudio.getInstance().mNewGalleryEraserActivity != null) {
                            PhotoStudio.getInstance().mNewGalleryEraserActivity.selfClean();
                            PhotoStudio.getInstance().mNewGalleryEraserActivity.finish();
                        }
                        if (PhotoStudio.getInstance().mEraseBackgroundActivity != null) {
                            PhotoStudio.getInstance().mEraseBackgroundActivity.stopSelf();
                            PhotoStudio.getInstance().mEraseBackgroundActivity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PhotoStudio.resetToDefaults();
                    if (!Resources.isMultiDerivats) {
                        startActivity(new Intent(FinishAndSaveActivity.this, NewStartActivity.class));
                    }
                    // Cleared after NewStartActivity has been started, so the bitmaps are gone
                    // before this activity finishes.
                    PhotoStudio.getInstance().clearAllBitmaps();
                    if (WebelinxAdManager.getInstance() != null)
                        if (!WebelinxAdManager.getInstance().showAd(getString(R.string.Back)))
                            finish();

                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    /**
     * Runs on the thread-pool executor so it does not wait behind other AsyncTasks on the serial
     * executor. The mainOption5 id is what selects saving in doInBackground, and the null params
     * are not read.
     */
    private void saveAs() {
        new SaveTask(R.id.mainOption5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8000 || requestCode == 100)
            backFromShare = true;
        // Reached after the app-settings screen opened from the denial dialog; the save starts
        // only if the user granted storage access there.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(FinishAndSaveActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED)
                saveAs();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves at once when write access is already granted; otherwise asks, and
     * onRequestPermissionsResult continues the save.
     */
    public void checkPermissionAndRun() {
        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(FinishAndSaveActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(FinishAndSaveActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
        } else saveAs();
    }

    /**
     * Only the first result is read, since each request here asks for one permission. An empty
     * result array, which the system can deliver when the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) saveAs();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                // Returns false once the user has chosen not to be asked again, so the else branch
                // offers the app-settings screen instead of another request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(getString(R.string.permission_denied));
                    alertDialogBuilder.setMessage(getString(R.string.permission_storage_gallery));
                    alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    ActivityCompat.requestPermissions(FinishAndSaveActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                                }
                            });
                    alertDialogBuilder.setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(getString(R.string.permission_denied));
                    alertDialogBuilder.setMessage(getString(R.string.permission_storage_gallery_settings));
                    alertDialogBuilder.setPositiveButton(getString(R.string.goToSettings),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    // Started for result with the same request code so
                                    // onActivityResult checks the permission again and saves if it
                                    // was granted.
                                    startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                                }
                            });
                    alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }

        }
    }

    /**
     * Sets PhotoStudio.backFromFinish for the screen returned to, then tries the Back
     * interstitial; finish is called here only when showAd reports no ad.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PhotoStudio.backFromFinish = true;
        if (WebelinxAdManager.getInstance() != null)
            if (!WebelinxAdManager.getInstance().showAd(getString(R.string.Back)))
                finish();

    }

    /**
     * Maps 1 to 5 to the main option views and returns null for any other number; initView calls
     * it only with 1 to 5.
     */
    public ImageView getImageViewByNumber(int number) {
        switch (number) {
            case 1:
                return mainOpt1;
            case 2:
                return mainOpt2;
            case 3:
                return mainOpt3;
            case 4:
                return mainOpt4;
            case 5:
                return mainOpt5;
        }
        return null;
    }

    /**
     * Maps 1 to 4 to the hover option views and returns null for any other number.
     */
    public ImageView getHoverImageViewByNumber(int number) {
        switch (number) {
            case 1:
                return hoverOpt1;
            case 2:
                return hoverOpt2;
            case 3:
                return hoverOpt3;
            case 4:
                return hoverOpt4;
        }
        return null;
    }

    /**
     * Copies PhotoStudio.finishBitmap, or the view's bitmap, so that the recycle below leaves the
     * shown bitmap intact. Returns null when there is neither a finish bitmap nor a BitmapDrawable
     * in the view, or when the file could not be written. A ClassCastException from another
     * drawable type ends in the catch.
     */
    public File saveImage(boolean isShare) {
        Bitmap bitmap;
        if (PhotoStudio.finishBitmap != null) bitmap = PhotoStudio.finishBitmap.copy(PhotoStudio.finishBitmap.getConfig(), true);
        else {
            try {
                bitmap = ((BitmapDrawable) this.finishIV.getDrawable()).getBitmap();
            } catch (Exception e) {
                return null;
            }
            if (bitmap == null) return null;
            bitmap = bitmap.copy(bitmap.getConfig(), true);
        }
        FileIO fileIO = new AndroidFileIO(this);
        String myNewName = "";
        OutputStream outstream = null;
        try {
            // Share saves reuse one fixed hidden name and overwrite the previous file; gallery
            // saves use the current time in milliseconds, so each save gets a new name.
            if (isShare) myNewName = ".share.jpg";
            else myNewName = System.currentTimeMillis() + ".png";
            myName = myNewName;
            outstream = fileIO.writeFile(myNewName);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstream);
            outstream.flush();
            outstream.close();
            // The media scan makes the new file visible to gallery apps without waiting for a
            // system rescan.
            new SingleMediaScanner(FinishAndSaveActivity.this, fileIO.returnFile(myNewName));
            // The copy is taken before recycle, because a recycled bitmap can no longer be drawn
            // or copied.
            shareBitmap = bitmap.copy(bitmap.getConfig(), true);
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
            if (outstream != null) try {
                outstream.close();
            } catch (IOException ignored) {
            }
            return null;
        }

        return fileIO.returnFile(myNewName);
    }

    /**
     * Drops the file reference and destroys the banner AdView before the activity goes; the cast
     * expects the holder's first child to be the AdView added by initBannerAM.
     */
    @Override
    protected void onDestroy() {
        if (shareImage != null) {
            shareImage = null;
        }
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ad manager's inApp flag stays false while this screen is paused; onResume sets it
        // back to true.
        WebelinxAdManager.inApp = false;
    }

    /**
     * After a share, tries the Back interstitial; when it shows, isShareDone makes
     * onInterstitialClose keep this activity open.
     */
    @Override
    public void onShareTaskFinished(boolean isSuccess, String packageName) {
        if (WebelinxAdManager.getInstance() != null)
            if (WebelinxAdManager.getInstance().showAd(getString(R.string.Back))) {
                isShareDone = true;
            }
    }

    @Override
    public void onInterstitialShow(String placement) {
        // isInterstitialShow stays true until the next onResume, and backFromFinish is set as on
        // the back path.
        isInterstitialShow = true;
        PhotoStudio.backFromFinish = true;
    }

    @Override
    public void onInterstitialClose(String placement) {
        // When no share was just done, closing a Back-placement interstitial finishes the
        // activity. This completes the onBackPressed and new-image paths, which finish directly
        // only when no ad is shown. The share's own interstitial only clears isShareDone.
        if (!isShareDone) {
            if (placement.equalsIgnoreCase(getString(R.string.Back))) {
                finish();
            }
        } else {
            isShareDone = false;
        }
    }

    /**
     * A native ad click starts a fresh native request, whose result comes back through
     * onNativeLoaded.
     */
    @Override
    public void onNativeClicked() {
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().getNativeAd();
        }
    }

    /**
     * A loaded native ad replaces the banner: BannerHolder is hidden and nativeLoaded is set, so a
     * later onBannerLoaded leaves the banner hidden. A null ad hides the native holder and leaves
     * the banner as it is.
     */
    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
        if (nativeAd != null && NativeHolder != null) {
            nativeLoaded = true;
            BannerHolder.setVisibility(View.GONE);

            // Inflated with no parent and added to NativeHolder only after setNativeAd has bound
            // the ad to its views.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad, null);

            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setMediaView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

            ((TextView) adView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(), 30));
            ((TextView) adView.getBodyView()).setText(reformatText(nativeAd.getBody(), 90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(), 15));

            adView.setNativeAd(nativeAd);
            // Removing the old views first means repeated loads keep only the newest ad in the
            // holder.
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(adView);
            Log.v("NATIVE_TEST", "object received");
        } else {
            if (NativeHolder != null) NativeHolder.setVisibility(View.GONE);
            Log.v("NATIVE_TEST", "object NOT received");
        }
    }

    /**
     * Cuts text longer than maxLength and appends "...": a 40-character body with maxLength 90 is
     * kept whole, while a 40-character headline with maxLength 30 becomes its first 30 characters
     * plus "...", 33 in all. Null text gives an empty string.
     */
    public CharSequence reformatText(CharSequence text, int maxLength) {
        CharSequence result = "";
        if (text != null) {
            if (text.length() > maxLength)
                result = text.subSequence(0, maxLength) + "...";
            else
                result = text;
        }
        return result;
    }

    /**
     * On a banner click, the clicked AdView is destroyed and removed, and a new banner from the
     * manager takes its place.
     */
    @Override
    public void onBannerClicked() {
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onBannerLoaded() {
        // Stays hidden once a native ad has loaded, so only one ad unit shows at a time.
        if (BannerHolder != null && !nativeLoaded) BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) BannerHolder.setVisibility(View.GONE);
    }

    /**
     * Runs the save off the main thread. The id picks the action: only mainOption5 saves, and any
     * other id returns true with no file and no toast.
     */
    public class SaveTask extends AsyncTask<Boolean, Void, Boolean> {
        int id;
        /**
         * Stays empty unless doInBackground wrote a file, which is what onPostExecute checks.
         */
        String textForToast = "";

        public SaveTask(int id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            if (id == R.id.mainOption5) {
                // Runs on a worker thread and writes shareImage and isSavedMsg there;
                // onPostExecute then reads textForToast on the main thread.
                shareImage = saveImage(false);
                if (shareImage != null) {
                    textForToast = getString(R.string.ImageSavedToGalleryMessage);
                    isSavedMsg = true;
                }
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // Set on the main thread before the work starts, so button taps are blocked from this
            // point on.
            taskExecute = true;
            progressBar.setVisibility(View.VISIBLE);
            Animation rotAnim = AnimationUtils.loadAnimation(FinishAndSaveActivity.this, R.anim.rotate_picture);
            // The rotation repeats 20 times at most; onPostExecute hides the view and clears the
            // animation even if it is still running.
            rotAnim.setRepeatCount(20);
            progressBar.startAnimation(rotAnim);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            // A toast is shown only when doInBackground set a message, which happens only when the
            // save id wrote its file.
            if (!textForToast.equals("")) {
                Toast.makeText(getApplicationContext(), textForToast, Toast.LENGTH_SHORT).show();
            }
            taskExecute = false;
        }

        @Override
        protected void onCancelled() {
            // Cancelling also frees the buttons, since onPostExecute does not run for a cancelled
            // task.
            taskExecute = false;
            backFromShare = true;
        }
    }

    /**
     * Starts true and is set true again in onResume, in onCancelled, and in onActivityResult for
     * request codes 8000 and 100.
     */
    public boolean backFromShare = true;

    @Override
    public void onResume() {
        super.onResume();
        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(FinishAndSaveActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            finish();
        } else {
            backFromShare = true;

            taskExecute = false;
            ShareManager.getInstance().onResume();
            WebelinxAdManager.inApp = true;
            if (WebelinxAdManager.getInstance() != null) {
                WebelinxAdManager.getInstance().setAdManagerListener(this);
                WebelinxAdManager.getInstance().getNativeAd();
            }
            // BannerHolder is null here only when the adView lookup in onCreate found nothing; the
            // adsdkContent container is then used for the banner instead.
            if (BannerHolder == null) {
                BannerHolder = findViewById(R.id.adsdkContent);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }

            // Clears the flag that onInterstitialShow set while the ad covered this screen.
            if (isInterstitialShow) {

                isInterstitialShow = false;
            }
        }
    }

    /**
     * shareBitmap is recycled only when the activity is finishing, so a stop caused by opening
     * another app keeps the copy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isFinishing()) {
            if (shareBitmap != null) {
                shareBitmap.recycle();
                shareBitmap = null;
            }
        }
    }
}
