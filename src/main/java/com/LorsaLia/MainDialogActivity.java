/*
 * Shows a full-screen picker grid of either colours (palette mode) or textures (pattern mode),
 * stores the chosen item in shared static state and finishes with RESULT_OK. onCreate reads the
 * launch extras and picks the starting mode. init wires the views and the adapter, and the first
 * window-focus callback starts InitTask, which loads the items off the main thread and hands them
 * to the adapter on it. The palette and pattern tabs switch mode by starting a new InitTask, and
 * tab clicks are ignored while a load is running. onStop recycles the adapter's bitmaps and
 * empties its data, and onRestart loads them again.
 */
package com.LorsaLia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.LorsaLia.adapters.DialogAdapter;
import com.LorsaLia.customComponents.CustomDialog;
import com.LorsaLia.customComponents.CustomGridInfo;
import com.LorsaLia.gpuImage.GPUImage;
import com.LorsaLia.helpers.PreferencesManager;
import com.LorsaLia.helpers.appHelpers.PhotoStudio;
import com.LorsaLia.helpers.appHelpers.Resources;
import com.LorsaLia.helpers.eraser.EraserController;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MainDialogActivity extends Activity {

    DialogAdapter adapter;
    GridLayoutManager GridLayManager;
    RecyclerView gridDialog;
    RelativeLayout header;
    LinearLayout bottom, paletteLay, patternLay;
    ImageView back, cancel, paletteBtn, patternBtn;
    Context cont;
    /**
     * Item category from the "type" extra, 0 when absent; it selects what Resources loads and is
     * copied into the adapter after each load.
     */
    int type;
    /**
     * isPallete is true for the colour grid and false for the texture grid; loadFirst lets only
     * the first focus change start the initial load; enableBottom comes from the "buttom" extra
     * and decides whether the tab bar may be shown.
     */
    boolean isPallete, enableBottom, loadFirst;
    /**
     * Set once an item has been picked in the grid.
     */
    public boolean isSelected = false;
    EditorActivity editorActivity;
    /**
     * Bitmaps built in the background for texture mode and handed to the adapter; onStop recycles
     * them through the adapter's list.
     */
    ArrayList<Bitmap> bitmaps;
    /**
     * Filled by listRaw with matching drawable ids, index-aligned with names.
     */
    public ArrayList<Integer> resources;
    public ArrayList<String> names;
    public ImageView progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, so the window is
        // configured before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.custom_dialog);
        progressBar = findViewById(R.id.progressBar);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            enableBottom = intent.getBooleanExtra("buttom", false);
        }
        PhotoStudio.isDialogUp = true;
        cont = this;
        editorActivity = null;
        loadFirst = true;
        // The mode must be known before init, which picks the column count from it: only the value
        // 1 opens the texture grid, and any other value opens the colour grid.
        isPallete = EraserController.CURRENT_BGD_SELECTED != 1;
        init();
        darkSoftKey();

        View root = findViewById(R.id.root);
        if (root != null) {
            root.setBackgroundColor(Color.parseColor("#AA000000"));
        }
    }

    public void darkSoftKey() {
        // Low-profile mode dims the system bars rather than hiding them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Views have real sizes only after layout, so padding is computed here, once. With a
        // header 200 px high, the top padding is (int)(0.092 * 200) = 18 px. The bottom padding
        // equals the tab bar height, so the last row is not covered.
        if (loadFirst) {
            float percent = 0.092f;
            int topPadding = (int) (percent * header.getHeight());
            gridDialog.setPadding(0, topPadding, 0, paletteLay.getHeight());
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            loadFirst = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Loads one grid of items. onPreExecute shows the spinner and rebuilds the layout for the
     * current mode; doInBackground fetches the data, plus bitmaps for textures only; onPostExecute
     * swaps both into the adapter.
     */
    public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {
        Bitmap scaledBitmap;
        ArrayList<CustomGridInfo> data;
        GPUImage gpuImage;

        protected void onProgressUpdate(Integer... progress) {

            super.onProgressUpdate(progress);
        }


        protected void onPreExecute() {
            // Set before any work starts, so tab clicks are ignored until onPostExecute clears the
            // flag.
            inNewThread = true;
            progressBar.setVisibility(ImageView.VISIBLE);
            Animation rotAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_picture);
            rotAnim.setRepeatCount(200);
            progressBar.startAnimation(rotAnim);
            // Textures use 4 columns and colours 6; CustomDialog.numOfColumns is kept equal to the
            // layout manager's span count.
            if (!isPallete) {
                GridLayManager = new GridLayoutManager(getApplicationContext(), 4);
                setSpanSize();
                gridDialog.setLayoutManager(GridLayManager);
                CustomDialog.numOfColumns = 4;
            } else {
                GridLayManager = new GridLayoutManager(getApplicationContext(), 6);
                setSpanSize();
                gridDialog.setLayoutManager(GridLayManager);
                CustomDialog.numOfColumns = 6;
            }
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(final Boolean... options) {

            Resources resources = new Resources();
            // Runs on a pool thread, so it touches no views and only fills the fields that
            // onPostExecute reads.
            data = resources.getSourcePhotos(type, getApplicationContext(), isPallete);
            // pre-allocate bitmaps according to pictures data
            if (!isPallete) {
                bitmaps = resources.populateBitmapArrayByTypeForAdapter(data, type, gpuImage);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The adapter is changed here, on the main thread that the grid reads it from.
            adapter.myType = type;
            adapter.isPalleteSelected = isPallete;

            // An exception during the swap is only printed; the spinner is still hidden and the
            // grid is still shown, possibly empty.
            try {
                adapter.data.clear();
                adapter.clearBitmapArray();
                adapter.bitmapArray = bitmaps;

                adapter.setData(data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            progressBar.setVisibility(ImageView.GONE);
            progressBar.clearAnimation();
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
            scaledBitmap = null;
            gridDialog.setVisibility(View.VISIBLE);
            // Cleared just before the adapter is reattached, which re-enables the tab buttons.
            inNewThread = false;
            gridDialog.setAdapter(adapter);
            gridDialog.invalidate();
        }

        protected void onCancelled() {
            progressBar.setVisibility(ImageView.GONE);
        }
    }

    public boolean inNewThread = false;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back and cancel close the activity without setting a result.
            if (v.getId() == R.id.backButton || v.getId() == R.id.cancelButton) {
                finish();
            } else if (v.getId() == R.id.palleteLayout) {
                // The tapped tab turns transparent to mark it as selected, and the other tab gets
                // its button drawable. The grid stays hidden until the new InitTask's
                // onPostExecute shows it.
                if (!inNewThread) {
                    gridDialog.setVisibility(View.GONE);
                    paletteLay.setBackgroundColor(Color.TRANSPARENT);
                    patternLay.setBackgroundResource(cont.getResources().getIdentifier(
                            "pop_up_btn_right", "drawable", cont.getPackageName()));
                    isPallete = true;
                    new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else if (v.getId() == R.id.patternLayout) {
                if (!inNewThread) {
                    gridDialog.setVisibility(View.GONE);
                    patternLay.setBackgroundColor(Color.TRANSPARENT);
                    paletteLay.setBackgroundResource(cont.getResources().getIdentifier(
                            "pop_up_btn_left", "drawable", cont.getPackageName()));
                    isPallete = false;
                    new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    };
    /**
     * Position of the last picked item; it is static, so it outlives this activity instance.
     */
    static int lastPosition = -1;


    /**
     * Called by the adapter when an item is tapped. Colours store gridIn.color and textures store
     * gridIn.resource, either in the editor and PhotoStudio when editorActivity is set, or
     * otherwise in EraserController. There, CURRENT_BGD_SELECTED becomes 0 for a colour or 1 for a
     * texture, and that flag also chooses the mode the next dialog opens in.
     */
    DialogAdapter.CustomDialogInterface mCustomDialogInterface = new DialogAdapter.CustomDialogInterface() {
        @Override
        public boolean onClick(CustomGridInfo gridIn, int selectedPos) {
            lastPosition = selectedPos;
            isSelected = true;
            if (isPallete) {
                if (editorActivity != null) {
                    EditorActivity.centerContainer.setBackgroundColor(gridIn.color);
                    editorActivity.isBackgroundChanged = true;
                    PhotoStudio.CURRENT_BACKGROUND = gridIn.color;
                    // The colour is saved as a decimal string; for example, opaque red 0xFFFF0000
                    // is stored as "-65536".
                    PreferencesManager.getInstance(getApplicationContext())
                            .setStringValue("BackGroundkey", PhotoStudio.CURRENT_BACKGROUND + "");
                    editorActivity.makeFrame();
                    PhotoStudio.IS_COLLAGE_TEXTURE_SELECT = false;
                } else {
                    EraserController.CURRENT_BGD_SELECTED = 0;
                    EraserController.CURRENT_BACKGROUND = gridIn.color;
                }
            } else {
                if (editorActivity != null) {
                    editorActivity.makeFrame(gridIn.resource);
                    PhotoStudio.CURRENT_COLLAGE_TEXTURE = gridIn.resource;
                    PhotoStudio.IS_COLLAGE_TEXTURE_SELECT = true;
                } else {
                    EraserController.CURRENT_BGD_SELECTED = 1;
                    EraserController.CURRENT_ERASER_TEXTURE = gridIn.resource;
                }
            }
            // RESULT_OK tells the caller that a choice was stored; the values themselves travel
            // only through the static fields set above.
            setResult(RESULT_OK);
            finish();
            return true;
        }
    };

    private void setSpanSize() {
        if (GridLayManager != null) {
            // With native ads in the adapter, position p spans the whole row when (p + 1) is a
            // multiple of every + 1. With 4 columns, every is 12, so positions 12, 25 and 38 are
            // full width. Position 0 is a single cell, and without ads every item is a single
            // cell.
            GridLayManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if(adapter!=null&&adapter.nativeAds!=null&&adapter.nativeAds.size()>0) {
                        if (position == 0)
                            return 1;
                        int every = GridLayManager.getSpanCount() * 3;
                        boolean isNativePosition = IsElementNative(position, every);

                        if (isNativePosition)
                            Log.i("TAGG", position + "");
                        return isNativePosition ? GridLayManager.getSpanCount() : 1;
                    }
                    return 1;
                }
            });
        }
    }

    private boolean IsElementNative(int currentPosition, int every) {
        return (currentPosition + 1) % (every + 1) == 0;
    }

    private void init() {
        gridDialog = findViewById(R.id.dialogGridView);

        // Same column choice as InitTask.onPreExecute, made early so the grid has the right layout
        // before the first load finishes.
        if (isPallete) {
            GridLayManager = new GridLayoutManager(getApplicationContext(), 6);
            setSpanSize();
            gridDialog.setLayoutManager(GridLayManager);
            CustomDialog.numOfColumns = 6;
        } else {
            GridLayManager = new GridLayoutManager(getApplicationContext(), 4);
            setSpanSize();
            gridDialog.setLayoutManager(GridLayManager);
            CustomDialog.numOfColumns = 4;
        }
        // InitTask later replaces this adapter's data and reattaches it once loading completes.
        adapter = new DialogAdapter(cont, type, true, null, mCustomDialogInterface);
        gridDialog.setAdapter(adapter);
        header = findViewById(R.id.head);
        bottom = findViewById(R.id.bottomContainer);
        paletteLay = findViewById(R.id.palleteLayout);
        paletteLay.setBackgroundResource(cont.getResources().getIdentifier("pop_up_btn_left",
                "drawable", cont.getPackageName()));
        patternLay = findViewById(R.id.patternLayout);
        patternLay.setBackgroundResource(cont.getResources().getIdentifier("pop_up_btn_right",
                "drawable", cont.getPackageName()));
        paletteBtn = findViewById(R.id.palleteButton);
        paletteBtn.setBackgroundResource(cont.getResources().getIdentifier("text_color_tab",
                "drawable", cont.getPackageName()));
        paletteLay.setOnClickListener(buttonClickListener);
        patternBtn = findViewById(R.id.patternButton);
        patternBtn.setBackgroundResource(cont.getResources().getIdentifier("pattern_tab",
                "drawable", cont.getPackageName()));
        patternLay.setOnClickListener(buttonClickListener);
        back = header.findViewById(R.id.backButton);
        back.setOnClickListener(buttonClickListener);
        cancel = header.findViewById(R.id.cancelButton);
        cancel.setOnClickListener(buttonClickListener);
        // The tab bar is shown only when the caller asked for it and at least one drawable name
        // starts with frame_texture_; otherwise it is hidden. The tab of the current mode is drawn
        // transparent to mark it as selected.
        if (enableBottom) {
            listRaw("frame_texture_");
            if (resources.size() == 0) {
                bottom.setVisibility(View.GONE);
            } else {
                if (isPallete) {
                    paletteLay.setBackgroundColor(Color.TRANSPARENT);
                    patternLay.setBackgroundResource(cont.getResources().getIdentifier(
                            "pop_up_btn_right", "drawable", cont.getPackageName()));
                } else {
                    patternLay.setBackgroundColor(Color.TRANSPARENT);
                    paletteLay.setBackgroundResource(cont.getResources().getIdentifier(
                            "pop_up_btn_left", "drawable", cont.getPackageName()));
                }
                bottom.setVisibility(View.VISIBLE);
                paletteBtn.setVisibility(View.VISIBLE);
                patternBtn.setVisibility(View.VISIBLE);
                back.setVisibility(View.VISIBLE);
                enableBottom = false;
            }
            enableBottom = false;

        }
    }

    public void listRaw(String filterText) {
        // Scans the generated R.drawable class by reflection and resolves each field whose name
        // starts with filterText to an id through getIdentifier. Each call replaces both lists,
        // and an empty filter matches every drawable.
        final Field[] fields = R.drawable.class.getFields();
        resources = new ArrayList<Integer>();
        names = new ArrayList<String>();
        for (final Field field : fields) {
            if (field.getName().startsWith(filterText)) {
                final int fieldId = cont.getResources().getIdentifier(field.getName(), "drawable",
                        cont.getPackageName());
                names.add(field.getName());
                resources.add(fieldId);
            }
        }

    }

    /** onStop empties the grid, so it is loaded again when the user comes back. */
    @Override
    public void onRestart() {
        super.onRestart();
        new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStop() {
        // Clears the shared flags that mark the dialog as showing, so other code no longer treats
        // it as open.
        PhotoStudio.isDialogUp = false;
        PhotoStudio.isDialogFrameUp = false;
        if (editorActivity != null && EditorActivity.currentMainType == PhotoStudio.STICKERS) {
            if (PhotoStudio.NUM_OF_STICKERS == 0 && PhotoStudio.NUM_OF_STICKERS == 0) {
                editorActivity.solveMissingStickersTextOrPhotos();
            }
        }
        // The adapter is detached first, so the grid cannot draw the bitmaps recycled below. Each
        // bitmap slot is nulled, which keeps the list's size but frees its images.
        gridDialog.setAdapter(null);
        if (adapter.bitmapArray != null) {
            for (int i = 0; i < adapter.bitmapArray.size(); i++) {
                if (adapter.bitmapArray.get(i) != null)
                    adapter.bitmapArray.get(i).recycle();
                adapter.bitmapArray.set(i, null);
            }
        }
        if (adapter.data != null) {
            for (int i = 0; i < adapter.data.size(); i++) {
                // Each item's objectValue is dropped before the entry is nulled, and then the list
                // is emptied, so onRestart starts from an empty grid.
                if (adapter.data.get(i) != null)
                    adapter.data.get(i).objectValue = null;
                adapter.data.set(i, null);

            }
            adapter.data.clear();

        }
        super.onStop();
    }
}
