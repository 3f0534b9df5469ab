/*
 * Runs the background-eraser screen. It reads image paths from the "all_path" extra, and once the
 * window first gains focus and the eraser view has a size, it decodes, rotates and fits the first
 * image and hands the bitmaps and a drawing canvas to the EraserView. Tool buttons switch the
 * view's brush mode and fill flags, and two seek bars feed stroke width and offset through shared
 * static fields. The view reports finished strokes and fills through the EraseInterface callbacks,
 * which push entries onto an undo stack that the undo and redo buttons move between two lists. The
 * next and back buttons route either back to the editor or on to the gallery, depending on the
 * static CLICKED_ON_EDIT flag, and the ad manager callbacks handle the banner and finish the
 * screen after the back interstitial.
 */
package com.LorsaLia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.LorsaLia.Manager.WebelinxAdManager;
import com.LorsaLia.galleries.NewGalleryEraserActivity;
import com.LorsaLia.galleries.NewMainActivity;
import com.LorsaLia.helpers.ExifUtil;
import com.LorsaLia.helpers.ImageHelper;
import com.LorsaLia.helpers.appHelpers.PhotoStudio;
import com.LorsaLia.helpers.eraser.EraserController;
import com.LorsaLia.helpers.eraser.EraserView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements EraserView.EraseInterface so the eraser view can report strokes and fills, and the ad
 * manager listener so ad events can finish the screen or swap the banner.
 */
public class BackgroundEraseActivity extends Activity implements EraserView.EraseInterface, WebelinxAdManager.AdManagerListener{
    /**
     * Every one of these is an ImageView used as a button or label; widthTV and offsetTV only
     * receive a drawable and never text.
     */
    private ImageView next, erase, reverseErase, floodFill, colorFill, offsetTV, widthTV, undo, redo,backgroundErase, back;
    private SeekBar widthSeekBar, offsetSeekBar;
    private EraserView eraserView;

    /**
     * Source image after decoding, orientation handling and fitting to the view; the same object
     * is handed to the eraser view and is recycled in stopSelf.
     */
    Bitmap startBitmap;
    /**
     * Paths passed in by the caller; only the first element is ever decoded.
     */
    public String[] allPath;
    /**
     * Display density raised by setScale on large screens; it only sizes the decode request,
     * because onWindowFocusChanged declares a local of the same name for the fit factor.
     */
    public float scale = 0;

    /**
     * Keeps the one-time image setup in onWindowFocusChanged from running again; it is cleared
     * only in the branch that is not the scratch editor.
     */
    boolean firstInit = true;
     SharedPreferences sp_start;
     SharedPreferences.Editor editor;
    /**
     * Rewritten by setScale to a tenth of the screen width minus 10, so a 1080-pixel-wide screen
     * gives 98.
     */
    public static int MARGIN =100;

    /**
     * Entries record only which kind of action happened; the pixel state lives in the eraser view,
     * and undo or redo asks the view to reverse or replay its own latest action of that kind, so
     * both lists must stay in step with the view's history.
     */
    public ArrayList<UndoRedoComponent> undoComponents = new ArrayList<>(), redoComponents = new ArrayList<>();
    /**
     * Makes stopSelf free the bitmaps at most once, even if onStop runs more than once while
     * finishing.
     */
    protected boolean memoryClean = false;
    /**
     * Preference key set to true when the user accepts the rate dialog.
     */
    private String ratedSP = "RATED_SP";
    private RelativeLayout BannerHolder;

    /**
     * Handles the next and back buttons, which differ only in that next snapshots the edited image
     * first.
     */
    View.OnClickListener clickListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.next:
                    // Turns off brush circles before the snapshot; getViewBitmap re-renders the
                    // view into its drawing cache, so whatever the view draws at that moment ends
                    // up in the captured bitmap.
                    eraserView.enableDrawCircles = false;
                    eraserView.invalidate();
                    // The result is shared through the EraserController singleton for the next
                    // screen, and it can be null when the drawing cache cannot be built.
                    EraserController.getMyInstance().erasedImage = getViewBitmap(eraserView);
                    // Tells the gallery it is picking a single image.
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    Intent intent = new Intent(BackgroundEraseActivity.this, NewGalleryEraserActivity.class);
                    // When this screen was opened from the editor, the editor is brought back with
                    // REORDER_TO_FRONT, reusing its existing instance rather than stacking a new
                    // one, and BACK_FROM_EDIT tells it the user is returning.
                    if (EraserController.CLICKED_ON_EDIT){
                        PhotoStudio.getInstance().mEraseBackgroundActivity = BackgroundEraseActivity.this;
                        Intent myIntent = new Intent(BackgroundEraseActivity.this, EditorEraseActivity.class);
                        setResult(RESULT_OK,myIntent);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        BackgroundEraseActivity.this.startActivity(myIntent);
                        EraserController.BACK_FROM_EDIT = true;
                    }else {
                        PhotoStudio.getInstance().mEraseBackgroundActivity = BackgroundEraseActivity.this;
                        startActivity(intent);
                    }
                    // Reset after either route, so the next press takes the gallery path unless
                    // the flag is set again elsewhere.
                    EraserController.CLICKED_ON_EDIT = false;
                    break;
                case R.id.back:
                    // Mirrors the editor route of the next button without taking a snapshot;
                    // otherwise it defers to onBackPressed and its ad handling.
                    if (EraserController.CLICKED_ON_EDIT){
                        PhotoStudio.getInstance().mEraseBackgroundActivity = BackgroundEraseActivity.this;
                        Intent myIntent = new Intent(BackgroundEraseActivity.this, EditorEraseActivity.class);
                        setResult(RESULT_OK,myIntent);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        BackgroundEraseActivity.this.startActivity(myIntent);
                        EraserController.BACK_FROM_EDIT = true;
                    }else {
                        onBackPressed();
                    }
                    EraserController.CLICKED_ON_EDIT = false;
                    break;
            }
        }
    };

    /**
     * Handles the four tool buttons plus undo and redo; each tool tap highlights its own button,
     * clears the other three, and sets the view's mode flags.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
               case R.id.erase:

                    // The erase button calls setDraw while reverseErase calls setErase; both clear
                    // the two fill flags and turn the brush circles back on.
                    eraserView.setDraw();

                    // The highlight drawable is looked up by name at runtime, and the other three
                    // buttons are cleared to transparent so only one tool looks selected.
                    erase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    reverseErase.setBackgroundColor(Color.TRANSPARENT);
                    floodFill.setBackgroundColor(Color.TRANSPARENT);
                    colorFill.setBackgroundColor(Color.TRANSPARENT);
                    eraserView.floodFill = false;
                    eraserView.colorFill = false;
                    eraserView.enableDrawCircles = true;

                    // Every tool tap counts toward the rate dialog.
                    checkCount();
                    break;
                case R.id.reverseErase:
                    eraserView.setErase();

                    reverseErase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    erase.setBackgroundColor(Color.TRANSPARENT);
                    floodFill.setBackgroundColor(Color.TRANSPARENT);
                    colorFill.setBackgroundColor(Color.TRANSPARENT);
                    eraserView.floodFill = false;
                    eraserView.colorFill = false;
                    eraserView.enableDrawCircles = true;

                    checkCount();
                    break;
                case R.id.floodFill:
                    // The fill tools do not use a brush, so the brush circles are switched off.
                    eraserView.floodFill = true;
                    eraserView.colorFill = false;

                    floodFill.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    erase.setBackgroundColor(Color.TRANSPARENT);
                    reverseErase.setBackgroundColor(Color.TRANSPARENT);
                    colorFill.setBackgroundColor(Color.TRANSPARENT);
                    eraserView.enableDrawCircles =false;

                    checkCount();
                    break;
                case R.id.colorFill:
                    eraserView.floodFill = false;
                    eraserView.colorFill = true;

                    colorFill.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    erase.setBackgroundColor(Color.TRANSPARENT);
                    reverseErase.setBackgroundColor(Color.TRANSPARENT);
                    floodFill.setBackgroundColor(Color.TRANSPARENT);
                    eraserView.enableDrawCircles =false;

                    checkCount();
                    break;
                // checkCount runs even when the undo stack is empty, so a tap with nothing to undo
                // still counts toward the rate dialog.
                case R.id.undo:
                    checkCount();

                    if (undoComponents.size() > 0) {
                        // Pops the newest entry and sends it to the view's matching undo; the
                        // popped entry goes onto the redo list, and the undo button is dimmed to
                        // half alpha once its list is empty.
                        UndoRedoComponent undoRedoComponent  = undoComponents.remove(undoComponents.size() - 1);
                        switch (undoRedoComponent.type) {
                            case UndoRedoComponent.PATH:
                                eraserView.onClickUndo();
                                break;
                            case UndoRedoComponent.FLOOD:
                                eraserView.requestUndoFloodFill();
                                break;
                            case UndoRedoComponent.COLOR:
                                eraserView.requestUndoColorFill();
                                break;
                        }
                        redoComponents.add(undoRedoComponent);
                        redo.setAlpha(1f);
                        if (undoComponents.size() == 0) {
                            undo.setAlpha(0.5f);
                        }
                    }

                    break;
                case R.id.redo:
                    checkCount();

                    if (redoComponents.size() > 0) {
                        // Redo takes the most recently undone action and pushes it back onto the
                        // undo list.
                        UndoRedoComponent undoRedoComponent  = redoComponents.remove(redoComponents.size() - 1);
                        undoComponents.add(undoRedoComponent );
                        switch (undoRedoComponent.type) {
                            case UndoRedoComponent.PATH:
                                eraserView.onClickRedo();
                                break;
                            case UndoRedoComponent.FLOOD:
                                eraserView.requestRedoFloodFill();
                                break;
                            case UndoRedoComponent.COLOR:
                                eraserView.requestRedoColorFill();
                                break;
                        }
                        undo.setAlpha(1f);
                        // Redo is dimmed when nothing remains to redo, in the same way undo is
                        // above.
                        if (redoComponents.size() == 0) {
                            redo.setAlpha(0.5f);
                        }
                    }

                    break;
            }
        }
    };
    /**
     * Must run after setContentView, because every lookup here searches the inflated activity
     * layout.
     */
    private void initViews() {
        BannerHolder = findViewById(R.id.adView);

        backgroundErase = findViewById(R.id.eraserBackground);
        eraserView = findViewById(R.id.eraserView);
        back = findViewById(R.id.back);
        next = findViewById(R.id.next);

        widthTV = findViewById(R.id.widthTextView);
        widthSeekBar = findViewById(R.id.widthSeekBar);
        offsetTV = findViewById(R.id.offsetTextView);
        offsetSeekBar = findViewById(R.id.offsetSeekBar);

        erase = findViewById(R.id.erase);
        reverseErase = findViewById(R.id.reverseErase);
        floodFill = findViewById(R.id.floodFill);
        colorFill = findViewById(R.id.colorFill);
        undo = findViewById(R.id.undo);
        redo = findViewById(R.id.redo);

         // A private "Start" preference file; the editor is kept in a field so the rate dialog can
         // write to it later, and this first apply commits nothing.
         sp_start = getSharedPreferences("Start", Context.MODE_PRIVATE);
         editor = sp_start.edit();
         editor.apply();
    }

    /**
     * Resetting the counter to 0 means the dialog comes back only after another round of taps
     * counted by checkCount.
     */
    private void showRateDialog(){
        PhotoStudio.counter = 0;
        final Dialog rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.setContentView(R.layout.dilaog_layout);

        TextView mTextView = rateDialog.findViewById(R.id.dialog_text);
        mTextView.setText(getString(R.string.rate_dialog_text));

        Button mYesButton = rateDialog.findViewById(R.id.dialog_button_yes);
        mYesButton.setBackgroundResource(R.drawable.btn_empty);
        mYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rated flag is stored before any check that a store app exists, so it is
                // saved even when the toast below is shown.
                editor.putBoolean(ratedSP,true);
                editor.apply();
                Uri uri = Uri.parse(getString(R.string.link_to_app));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                PackageManager packageManager = getPackageManager();
                // queryIntentActivities confirms that some installed activity can open the link;
                // if none can, a toast is shown and the dialog stays open.
                List<ResolveInfo> packageList =  packageManager.queryIntentActivities(goToMarket, 0);
                if (packageList.size() > 0) {
                    rateDialog.dismiss();
                    startActivityForResult(goToMarket,1234);
                } else {
                    Toast.makeText(getApplicationContext(), "Rate not available.", Toast.LENGTH_SHORT).show();
                }

            }
        });
        Button mNoButton = rateDialog.findViewById(R.id.dialog_button_no);
        mNoButton.setBackgroundResource(R.drawable.btn_empty);
        mNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rateDialog.dismiss();

            }
        });

        rateDialog.show();

    }

    /**
     * Resolves each button's icon by drawable name and attaches the listeners; undo and redo start
     * dimmed because both lists are empty.
     */
    private void initDrawables() {
        erase.setImageResource(getResources().getIdentifier("icon_bg_eraser", "drawable", getPackageName()));
        erase.setOnClickListener(mOnClickListener);

        reverseErase.setImageResource(getResources().getIdentifier("icon_undo_eraser", "drawable", getPackageName()));
        reverseErase.setOnClickListener(mOnClickListener);

        floodFill.setImageResource(getResources().getIdentifier("icon_select_area", "drawable", getPackageName()));
        floodFill.setOnClickListener(mOnClickListener);

        colorFill.setImageResource(getResources().getIdentifier("icon_select_color", "drawable", getPackageName()));
        colorFill.setOnClickListener(mOnClickListener);

        undo.setImageResource(getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
        undo.setOnClickListener(mOnClickListener);

        redo.setImageResource(getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));
        redo.setOnClickListener(mOnClickListener);
        redo.setAlpha(0.5f);
        undo.setAlpha(0.5f);

        backgroundErase.setImageResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));

        widthTV.setImageResource(getResources().getIdentifier("width", "drawable", getPackageName()));
        offsetTV.setImageResource(getResources().getIdentifier("offset", "drawable", getPackageName()));
        back.setImageResource(getResources().getIdentifier("previous_btn", "drawable", getPackageName()));
        next.setImageResource(getResources().getIdentifier("next_btn", "drawable", getPackageName()));
        
        // Next and back use the routing listener, not the tool listener.
        next.setOnClickListener(clickListener);
        back.setOnClickListener(clickListener);

    }

    @Override
    public void onBackPressed() {
        if (!EraserController.CLICKED_ON_EDIT ){
            if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showAd(getString(R.string.Back))){
                finish();
            }
        }else {
            // Same editor route as the back and next buttons.
            PhotoStudio.getInstance().mEraseBackgroundActivity = this;
            Intent myIntent = new Intent(BackgroundEraseActivity.this, EditorEraseActivity.class);
            setResult(RESULT_OK,myIntent);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(myIntent);
            EraserController.BACK_FROM_EDIT = true;
        }
        // Cleared on every path, so one back press consumes the edit-mode flag.
        EraserController.CLICKED_ON_EDIT = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_erase);
        // A manager is constructed only when getInstance returns null; the new object is not kept,
        // so all later code reaches it through getInstance.
        if (WebelinxAdManager.getInstance()==null)new WebelinxAdManager(getApplicationContext(),false);
        initViews();
        eraserView.setMyInstance(this);
        initDrawables();
        setSeekBars();
        allPath = getIntent().getStringArrayExtra("all_path");

        // In scratch-editor mode this screen moves straight on to the next one. The snapshot is
        // taken in onCreate, before the eraser view has been laid out, and getViewBitmap returns
        // null whenever it cannot build a cache.
        if (PhotoStudio.scratchEditor) {
            eraserView.enableDrawCircles = false;
            eraserView.invalidate();

            EraserController.getMyInstance().erasedImage = getViewBitmap(eraserView);
            NewMainActivity.CURRENT_MAX_SELECT = 1;
            Intent intent = new Intent(BackgroundEraseActivity.this, NewGalleryEraserActivity.class);
            if (EraserController.CLICKED_ON_EDIT){
                PhotoStudio.getInstance().mEraseBackgroundActivity = BackgroundEraseActivity.this;
                Intent myIntent = new Intent(BackgroundEraseActivity.this, EditorEraseActivity.class);
                setResult(RESULT_OK,myIntent);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                BackgroundEraseActivity.this.startActivity(myIntent);
                EraserController.BACK_FROM_EDIT = true;
            }else {
                PhotoStudio.getInstance().mEraseBackgroundActivity = BackgroundEraseActivity.this;
                startActivity(intent);
            }
            EraserController.CLICKED_ON_EDIT = false;
        }
        // Registering here and again in onResume means callbacks reach this screen even after
        // another screen has registered itself.
        if (WebelinxAdManager.getInstance() != null){
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        initBannerAM();
    }

    /**
     * Adds the manager's banner to the holder found in initViews; the else branch looks the holder
     * up again and empties it.
     */
    private void initBannerAM() {
        if (BannerHolder != null){
            if (WebelinxAdManager.getInstance() != null){
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }else{
                BannerHolder = findViewById(R.id.adView);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null){
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null){
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        if (BannerHolder == null){
            // Fallback lookup uses a different container id when initViews did not find the adView
            // holder.
            BannerHolder = findViewById(R.id.adsdkContent);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null){
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    /**
     * Scales density up on large screens. Example: 1080×1920 at 480 dpi gives a diagonal of about
     * 2203 px, or 4.59 in, so scale stays at density 3; 1600×2560 at 320 dpi gives about 9.43 in,
     * so density 2 becomes 4.
     */
    public void setScale(){
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();

        double x = Math.sqrt(metrics.widthPixels * metrics.widthPixels + metrics.heightPixels * metrics.heightPixels);
        double dpi = metrics.densityDpi;
        double screenInches = x / dpi;
        scale = metrics.density;

        // Compound assignment narrows the double product back into the float field.
        if (screenInches > 9) scale *= 2.0f; else if (screenInches > 6.0) scale *= 1.5d;
        MARGIN = metrics.widthPixels/10 - 10;

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstInit ) {
            try{
                if (!PhotoStudio.scratchEditor){
                    setScale();
                    firstInit = false;

                    // Reads the extra again in case onCreate's read left the field null.
                    if (allPath == null)allPath = getIntent().getStringArrayExtra("all_path");
                    // Requests a decode around 125 scaled units on each side; with scale 3 that is
                    // (int)(0.5 + 375) = 375.
                    if (!PhotoStudio.scratchEditor) startBitmap = ImageHelper.decodeSampledBitmapFromResource(allPath[0] , (int)(0.5f + 125 * scale), (int)(0.5f + 125 * scale));
                    if (startBitmap != null){
                        // Passes the bitmap and its path to ExifUtil.rotateBitmap and keeps
                        // whatever it returns, which is null-checked again.
                        startBitmap = ExifUtil.rotateBitmap(getApplicationContext(), allPath[0], startBitmap);
                        if (startBitmap != null){
                            int startBitmapWidth = startBitmap.getWidth();
                            int startBitmapHeight = startBitmap.getHeight();
                            int h = eraserView.getHeight();
                            int w = eraserView.getWidth();
                            float scale;

                            // Fit the bitmap inside the eraser view while keeping its aspect ratio
                            if ((float)startBitmapWidth/startBitmapHeight > (float) w/h) {
                                // Example: a 400×300 bitmap in a 1000×1500 view has a ratio of
                                // 1.33 against 0.67, so width limits it: scale = 1000/400 = 2.5,
                                // giving 1000×750; the taller case fits the height instead.
                                scale = (float)w/ (float)startBitmapWidth;
                            } else {
                                scale = (float)h/ (float)startBitmapHeight;
                            }

                            // Both casts truncate, so the bitmap and the layout size can be a
                            // pixel short; the eraser view and the background image get the same
                            // centered size so they line up.
                            startBitmap = Bitmap.createScaledBitmap(startBitmap,(int)(startBitmapWidth*scale),(int)(startBitmapHeight*scale),true);
                            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams((int)(startBitmapWidth*scale),(int)(startBitmapHeight*scale));
                            parms.addRule(RelativeLayout.CENTER_IN_PARENT);
                            eraserView.setLayoutParams(parms);
                            backgroundErase.setLayoutParams(parms);
                            // tmpBitmap is a mutable copy, bmpForCanvas a blank bitmap the view
                            // draws into through c, and colorFlood a transparent full-color layer;
                            // all four match startBitmap's size.
                            eraserView.tmpBitmap = startBitmap.copy(startBitmap.getConfig(), true);
                            eraserView.bmpForCanvas = Bitmap.createBitmap(startBitmap.getWidth(), startBitmap.getHeight(), Bitmap.Config.ARGB_4444);
                            eraserView.c = new Canvas(eraserView.bmpForCanvas);

                            eraserView.startBitmap = startBitmap;
                            // Width comes from a shared static, so it carries over from the last
                            // use of the seek bar.
                            eraserView.setScratchWidth(PhotoStudio.CURRENT_BGD_ERASE_STROKE);
                            eraserView.colorFlood = Bitmap.createBitmap(startBitmap.getWidth(), startBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            eraserView.colorFlood.eraseColor(Color.TRANSPARENT);
                            // Requests a full redraw through drawAll now that every bitmap is in
                            // place.
                            refreshEraser(null);
                            // Erase starts out shown as the selected tool.
                            erase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                            reverseErase.setBackgroundColor(Color.TRANSPARENT);

                        }
                    }else{
                        // The image could not be decoded: back to the start screen.
                        Intent intent = new Intent(this, NewStartActivity.class);
                        // CLEAR_TOP removes the activities above the start screen if it is already
                        // in the stack; this screen finishes before the start screen is launched.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                        startActivity(intent);
                    }
                }


            }catch (NullPointerException ex){

            }

        }
    }

    /**
     * Sets drawAll so the next draw repaints everything, reapplies the shared stroke width, then
     * invalidates; the view argument is not read.
     */
    public void refreshEraser(View view) {
                eraserView.drawAll = true;
                eraserView.setScratchWidth(PhotoStudio.CURRENT_BGD_ERASE_STROKE);
                drawOrErase();
                eraserView.invalidate();
    }

    private void drawOrErase(){

    }

    /**
     * Shows the rate dialog once the counter reaches countTop, otherwise counts the tap. With
     * countTop 3, taps one to three raise it to 3, tap four shows the dialog, and showRateDialog
     * resets the count to 0.
     */
    public void checkCount(){
        if (PhotoStudio.counter >= PhotoStudio.countTop){
            showRateDialog();
        }else {
            PhotoStudio.counter++;
        }
    }

    /**
     * Both bars run 0 to 100; the offset bar's midpoint of 50 means no offset.
     */
    private void setSeekBars() {
        widthSeekBar.setMax(100);
        offsetSeekBar.setMax(100);
        // The progress is set before the listener is attached, so this initial value does not
        // trigger the offset calculation.
        offsetSeekBar.setProgress(offsetSeekBar.getMax()/2);
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used directly as the stroke width, so width ranges from 0 to 100.
                PhotoStudio.CURRENT_BGD_ERASE_STROKE = progress;
                eraserView.setScratchWidth(PhotoStudio.CURRENT_BGD_ERASE_STROKE);
                eraserView.invalidate();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Centers the range on zero and scales it by the view's scale. With
                // eraserView.scale 2, progress 75 gives (75 - 50) × 4 × 2 = 200, and progress 0
                // gives -200.
                PhotoStudio.BGD_ERASER_OFFSET =  (int)((offsetSeekBar.getProgress() - offsetSeekBar.getMax()/2) * 4 * eraserView.scale);
                eraserView.OFFSET = PhotoStudio.BGD_ERASER_OFFSET;
                eraserView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void touchStart(float x, float y) {
        redoComponents.clear();
    }

    @Override
    public void touchUp() {
        undoComponents.add(new UndoRedoComponent(UndoRedoComponent.PATH));
        undo.setAlpha(1f);
        redoComponents.clear();
        redo.setAlpha(0.5f);
    }

    @Override
    public void successFlood(boolean spoil) {
        if (!spoil) {
            undoComponents.add(new UndoRedoComponent(UndoRedoComponent.FLOOD));
            undo.setAlpha(1f);
            redoComponents.clear();
            redo.setAlpha(0.5f);
        }
    }

    @Override
    public void successColorFill(boolean spoil) {
        if (!spoil) {
            undoComponents.add(new UndoRedoComponent(UndoRedoComponent.COLOR));
            undo.setAlpha(1f);
            redoComponents.clear();
            redo.setAlpha(0.5f);
        }
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd ad) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onInterstitialShow(String id) {
        PhotoStudio.backFromEraseBg = true;
    }

    @Override
    public void onInterstitialClose(String id) {
        if (id.equalsIgnoreCase(getString(R.string.Back)))finish();
    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerFailedToLoad() {

    }

    @Override
    public void onBannerClicked() {
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null){
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    /**
     * Tags an undo entry with one of three kinds that the undo and redo switches match; any other
     * value would move between the lists without changing the view.
     */
    public class UndoRedoComponent {

        public static final int PATH = 0, FLOOD = 1, COLOR = 2;
        public int type;

        public UndoRedoComponent(int type) {
            this.type = type;
        }
    }
    /**
     * Renders the view through its drawing cache and returns an independent copy, or null when no
     * cache can be built.
     */
    private Bitmap getViewBitmap(View view) {
        view.clearFocus();
        view.setPressed(false);

        // Remember whether the view's drawing cache was disabled, then enable it temporarily.
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        // Reset the cache color to the transparent color to take care of possible empty views
        // which use non opaque view backgrounds.
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);

        // If there is a cached drawing and it does not match the current drawing
        // attributes, we need to build a new one.
        if (color != 0) {
            view.destroyDrawingCache();
        }

        // Build a new cache for this view
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();
        if (cache == null) {
            return null;
        }

        // Make a copy of the cache, as the original might get overwritten
        // down the line if something happens to force the view to rebuild
        // its drawing cache.
        Bitmap bitmap = Bitmap.createBitmap(cache);

        // Restore the view's options.
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    @Override
    protected void onStop() {
        if (isFinishing()) stopSelf();

        super.onStop();
    }

    /**
     * The bitmap recycled here is the same object that was handed to the eraser view as its start
     * bitmap, so the view is stopped in the same step.
     */
    protected void stopSelf() {
        if (!memoryClean) {
                if (startBitmap != null) {
                    startBitmap.recycle();
                    startBitmap = null;
                }
                if (eraserView != null) eraserView.onStop();
            memoryClean = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
    }
}
