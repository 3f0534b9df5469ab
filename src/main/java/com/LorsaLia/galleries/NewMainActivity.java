/*
 * Base gallery screen: it lists the image paths from the device's media store in a four-column
 * grid, offers a camera button and a banner ad, and leaves what a pick means to subclasses through
 * jobDone and onCustomComponentClicked. onCreate needs the storage-write permission. It builds the
 * grid through init, initGallery and listImages, and only afterwards opens the "Image" preferences
 * that getSelectedImage reads, so subclasses call jobDone after super.onCreate. Camera photos
 * return under request 1313; their path is kept in the preferences under pathCam and
 * BgdEraserGallery is started to use it. Much of the flow is steered by static PhotoStudio flags
 * that other screens set and this class clears.
 */
package com.LorsaLia.galleries;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.LorsaLia.Manager.WebelinxAdManager;
import com.LorsaLia.R;
import com.LorsaLia.StartActivity;
import com.LorsaLia.adapters.GalleryAdapter;
import com.LorsaLia.helpers.CameraHelper;
import com.LorsaLia.helpers.GalleryHelper;
import com.LorsaLia.helpers.appHelpers.PhotoStudio;
import com.LorsaLia.helpers.appHelpers.Resources;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

@SuppressWarnings("deprecation")

public class NewMainActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {


    /**
     * A subclass that sets this before calling super.onCreate gets its own layout; -1 keeps
     * activity_new_main.
     */
    protected int contentView = -1;


    SharedPreferences sp_image;
    boolean first = true;

    public static int CURRENT_MAX_SELECT = 10;


    /**
     * Set in onResume on a return from the editor, face select or background erase; the next
     * onInterstitialClose then skips its finish once and clears the flag.
     */
    boolean backFace = false;
    boolean alreadySelected = false;

    int numberOfSelected;

    /**
     * Grid data: media-store paths, with three leading nulls for the custom cells when
     * FIRST_ERASER is false; getSelectedImage indexes into this list.
     */
    ArrayList<String> arrPath;
    boolean startNewActivity = true;

    CameraHelper cameraHelper;
    GalleryHelper galleryHelper;
    Activity activity;
    protected Intent intent;

    String selectedImagePath;
    RecyclerView gridGallery;
    ImageView imgMedia;
    Button camera, galleryOK;
    public ImageView progressBar;

    protected boolean memoryClean = false;

    private RelativeLayout BannerHolder;
    Handler handler;
    SharedPreferences.Editor edit;
    String newPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Nothing else in onCreate runs in this case, so every view, helper and preference field
        // stays null.
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            finish();
        } else {

            if (WebelinxAdManager.getInstance() == null) {
                new WebelinxAdManager(getApplicationContext(), false);
            }

            // The settings check runs only when StartActivity is not alive and this is not a
            // return from face selection; a non-empty error string is shown in a dialog whose
            // button only dismisses it.
            if (!StartActivity.STILL_ALIVE && PhotoStudio.isBackFromFaceSelect == false) {
                String error = new Resources().checkSettingsConfiguration(this.getApplicationContext());
                if (!error.equals(""))
                    new AlertDialog.Builder(this)
                            .setMessage(error)
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
            }

            PhotoStudio.isBackFromFaceSelect = false;


            // Has to come before setContentView, because Android rejects window features requested
            // after content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);


            if (contentView != -1)
                setContentView(contentView);
            else
                setContentView(R.layout.activity_new_main);


            // Read once here; subclasses consult it in jobDone through isStartNewActivity.
            setStartNewActivity(getIntent().getBooleanExtra("startNewActivity", true));

            activity = this;

            numberOfSelected = 0;

            init();


            if(WebelinxAdManager.getInstance() != null){
                WebelinxAdManager.getInstance().setAdManagerListener(this);
            }
            initBannerAM();


            // Opened after init, so nothing reached from init or listImages may use sp_image or
            // edit.
            sp_image = getSharedPreferences("Image", MODE_PRIVATE);
            edit = sp_image.edit();
            edit.putInt("Check", -1);
            edit.apply();


        }
    }


    /**
     * A banner is added only when the layout has an adView holder and the ad manager exists.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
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
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (first) {
            first = false;
        }

    }

    private void init() {


        cameraHelper = new CameraHelper(this);

        progressBar = findViewById(R.id.progressBar);
        initGallery();
        findViewById(R.id.content)
                .setBackgroundResource(getResources().getIdentifier("bg", "drawable", getPackageName()));

        BannerHolder = findViewById(R.id.adView);


        handler = new Handler();
        imgMedia = findViewById(R.id.imgNoMedia);
        camera = findViewById(R.id.btnCamera);

        progressBar.setVisibility(View.GONE);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.btnCamera) {
                    // The flag stops a second tap from launching the camera twice;
                    // onActivityResult clears it when request 1313 returns.
                    if (!PhotoStudio.isCameraOn) {
                        PhotoStudio.isCameraOn = true;
                        cameraHelper.dispatchTakePictureIntent(1313, NewMainActivity.this);

                    }
                }
            }
        });

        galleryHelper = new GalleryHelper();
    }


    private void initGallery() {
        gridGallery = findViewById(R.id.gridGallery);

        int mNoOfColumns = 4;
        GridLayoutManager mLayoutManager =
                new GridLayoutManager(getApplicationContext(), mNoOfColumns);
        gridGallery.setLayoutManager(mLayoutManager);

        // Must run before the adapter is built, because the adapter is handed arrPath.
        listImages();
        GalleryAdapter galleryAdapter = new GalleryAdapter(getApplicationContext(), arrPath, new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String path) {
                // The tapped path is not passed on; subclasses read the choice through
                // getSelectedImage. Custom-cell handling applies only to the second eraser
                // gallery, and only while CHOSEN_ONE_CLICKED is set.
                if (!PhotoStudio.FIRST_ERASER && PhotoStudio.CHOSEN_ONE_CLICKED)
                    onCustomComponentClicked();
                else
                    jobDone();
            }
        });
        gridGallery.setAdapter(galleryAdapter);

    }

    public void insertCustomElements() {
        // GalleryAdapter draws the three custom cells over the first three entries.
        for (int i = 0; i < 3; i++) arrPath.add(0, null);
    }

    private void listImages() {
        Uri uri;
        Cursor cursor, internalCursor;
        int column_index_data;

        String absolutePathOfImage = null;

        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;


        String[] projection = {MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media._ID};

        final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";

        Boolean isSDSupportedDevice = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        // Paths come from the DATA column, external images first and then internal ones, each
        // group newest first by DATE_TAKEN. Example: 5 external and 2 internal images give 7
        // entries; with the custom cells the list holds 10, with the external images at 3 to 7 and
        // the internal ones at 8 and 9.
        arrPath = new ArrayList<String>();

        Uri internalUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        // Without mounted external storage only the internal store is queried.
        if (isSDSupportedDevice) {


            cursor = getContentResolver().query(uri, projection, null,
                    null, orderBy);


            internalCursor = getContentResolver().query(internalUri, projection, null,
                    null, orderBy);


            column_index_data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);

            int cursorAllCount = cursor.getCount(), internalCount = internalCursor.getCount();

            for (int i = 0; i < cursorAllCount; i++) {
                cursor.moveToPosition(i);
                absolutePathOfImage = cursor.getString(column_index_data);
                arrPath.add(absolutePathOfImage);
            }
            // Then the images from internal storage
            for (int i = 0; i < internalCount; i++) {
                internalCursor.moveToPosition(i);
                column_index_data = internalCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                absolutePathOfImage = internalCursor.getString(column_index_data);
                arrPath.add(absolutePathOfImage);
            }

            cursor.close();
            internalCursor.close();
        } else {

            cursor = getContentResolver().query(internalUri, projection, null,
                    null, orderBy);

            column_index_data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);

            int cursorAllCount = cursor.getCount();

            for (int i = 0; i < cursorAllCount; i++) {
                cursor.moveToPosition(i);
                absolutePathOfImage = cursor.getString(column_index_data);
                arrPath.add(absolutePathOfImage);
            }
            cursor.close();

        }


        if (!PhotoStudio.FIRST_ERASER)
            insertCustomElements();


    }

    public String getSelectedImage() {
        try {
            // The index is read from the Check2 preference, and -1 is treated as the first entry.
            // Example: with Check2 = -1 and the three custom cells in front, index 0 yields null
            // rather than a path.
            int Chosen = sp_image.getInt("Check2", 0);
            if (Chosen == -1) {
                Chosen = 0;
            }
            selectedImagePath = arrPath.get(Chosen);
        } catch (IndexOutOfBoundsException e) {
            Toast.makeText(getApplicationContext(), "Something went wrong, please try again", Toast.LENGTH_LONG).show();
            selectedImagePath = Uri.parse("android.resource://" + R.class.getPackage().getName() + "/" + R.drawable.no_picture).toString();
        }
        return selectedImagePath;
    }

    public void onCustomComponentClicked() {

    }

    protected void jobDone() {

    }

    public void refreshGallery() {

        // Stops the spinner that onActivityResult or startProgressBar started, then asks the grid
        // to redraw.
        progressBar.setVisibility(View.GONE);

        progressBar.clearAnimation();
        gridGallery.invalidate();
    }
    public void deselectAll() {
        selectedImagePath=null;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1313) {

            // Cleared whatever the result, so the camera button works again.
            PhotoStudio.isCameraOn = false;

            if (resultCode == RESULT_OK) {

                progressBar.setVisibility(View.VISIBLE);
                Animation ani = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
                ani.setRepeatCount(20);
                progressBar.startAnimation(ani);
                // Stored before any subclass code runs, because subclasses call super first and
                // then read pathCam.
                String selectedImage = cameraHelper.handleBigCameraPhoto();
                edit.putString("pathCam", selectedImage);
                edit.apply();

                // Whichever gallery took the photo, it continues in BgdEraserGallery and this
                // screen closes.
                Intent mIntent = new Intent(this, BgdEraserGallery.class);

                setResult(RESULT_OK, mIntent);
                startActivity(mIntent);
                finish();


            } else {
                // A cancelled capture deletes the file CameraHelper prepared for it, if there is
                // one.
                if (resultCode == RESULT_CANCELED && cameraHelper.output != null) {
                    cameraHelper.output.delete();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        newPath=null;
        WebelinxAdManager.inApp = false;
    }

    @Override
    public void onResume() {
        alreadySelected=false;
        super.onResume();

        try {


            galleryHelper = new GalleryHelper();
            Log.e("OvdeJeGreska", "1");
        }
        catch (Exception e){
            Toast.makeText(this,"1",Toast.LENGTH_LONG).show();
            Log.e("OvdeJeGreska", "1");
        }

        try {
            int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }
            // Any of the three return flags clears the selection and all three flags, and arms
            // backFace.
            if (PhotoStudio.backFromEditor ||
                    PhotoStudio.isBackFromFaceSelect | PhotoStudio.backFromEraseBg) {

                deselectAll();
                PhotoStudio.backFromEditor = false;
                PhotoStudio.isBackFromFaceSelect = false;
                PhotoStudio.backFromEraseBg = false;

                backFace = true;
            }
            Log.e("OvdeJeGreska", "2");
        }
        catch (Exception e){
            Toast.makeText(this,"2",Toast.LENGTH_LONG).show();
            Log.e("OvdeJeGreska", "2");
        }

        try {
            WebelinxAdManager.inApp = true;

            if (WebelinxAdManager.getInstance() != null) {
                WebelinxAdManager.getInstance().setAdManagerListener(this);
            }
            Log.e("OvdeJeGreska", "3");
        }
        catch (Exception e){
            Toast.makeText(this,"3",Toast.LENGTH_LONG).show();
            Log.e("OvdeJeGreska", "3");
        }

        try {
            // If init found no adView holder, the adsdkContent holder is used instead.
            if (BannerHolder == null) {
                BannerHolder = findViewById(R.id.adsdkContent);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }


            }
            Log.e("OvdeJeGreska", "4");
        }
        catch (Exception e){
            Toast.makeText(this,"4",Toast.LENGTH_LONG).show();

        }
    }


    @Override
    public void onBackPressed() {
        PhotoStudio.backFromMain = true;

        // showAd returning true means an interstitial is on screen; the screen then closes in
        // onInterstitialClose once the Back ad is dismissed.
        if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showAd(getString(R.string.Back))) {
            // NUM_OF_SELECTED_IMAGES is reset only when the user is not adding images to an
            // existing set.
            if (PhotoStudio.WANT_TO_ADD_NEW_IMAGES == false)
                PhotoStudio.NUM_OF_SELECTED_IMAGES = 0;

            finish();

        }
    }




    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the camera helper's bitmap, and whether there is one, across recreation;
        // onRestoreInstanceState puts the bitmap back.
        outState.putParcelable("viewbitmap", cameraHelper.mImageBitmap);
        outState.putBoolean("imageviewvisibility", cameraHelper.mImageBitmap != null);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraHelper.mImageBitmap = savedInstanceState.getParcelable("viewbitmap");
    }

    public boolean isStartNewActivity() {
        return startNewActivity;
    }

    public void setStartNewActivity(boolean startNewActivity) {
        this.startNewActivity = startNewActivity;
    }


    public void startProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        Animation ani = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
        // The animation plays once and then repeats 20 times, unless stopProgressBar clears it
        // first.
        ani.setRepeatCount(20);
        progressBar.startAnimation(ani);
    }

    public void stopProgressBar() {
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {

    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerFailedToLoad() {

    }

    @Override
    public void onBannerClicked() {
        // Swaps the clicked banner for a fresh one: the holder's first child is taken as the
        // AdView and destroyed before a new banner is requested.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void onInterstitialClose(String placement) {
        // Only the Back placement closes the screen, and not on the first close after a return
        // flagged in onResume.
        if (!backFace) {
            if (placement.equalsIgnoreCase(getString(R.string.Back))) {
                finish();
            }
        } else
            backFace = false;
    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The holder's first child is taken as the AdView and destroyed along with the screen.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
    }

    public void selfClean() {


        // memoryClean makes the cleanup run at most once per activity.
        if (!memoryClean) {

            if (progressBar != null)
                progressBar.clearAnimation();


            memoryClean = true;
        }
    }


}
