/*
 * Holds the editing screen shared by every flow. onCreate binds the views and wires the text
 * panel, whose inputs write the shared PhotoStudio text and font and the static outlineSettings
 * flag. showPicture() is the one redraw path: it asks the subclass's composePicture() for a fresh
 * bitmap, draws the text on it, swaps it into pictureView and recycles the previous bitmap.
 * makeFrame() sets the EraserController background fields before redrawing. stopSelf() releases
 * the picture once when the screen finishes.
 */
package com.LorsaLia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.LorsaLia.adapters.FontAdapter;
import com.LorsaLia.adapters.TextColorAdapter;
import com.LorsaLia.helpers.FontItem;
import com.LorsaLia.helpers.appHelpers.PhotoStudio;
import com.LorsaLia.helpers.appHelpers.Resources;
import com.LorsaLia.helpers.eraser.EraserController;

/**
 * Shows the picture in centerContainer and lays a text on it: the text panel's font list and colour
 * swatches, with the outline switch, set PhotoStudio's current text, font, colour and outline.
 * "Done" hands the picture to FinishAndSaveActivity. Subclasses compose the picture itself.
 */
public abstract class EditorActivity extends Activity {
    /**
     * Static, so each onCreate replaces it with the container of the newest editor.
     */
    public static RelativeLayout centerContainer;
    public static int currentMainType;
    /**
     * Mirrors the outline switch; being static, it keeps the last switch state after this screen
     * is gone.
     */
    public static boolean outlineSettings;
    public boolean isBackgroundChanged;

    /**
     * The font list is built on this array, so a click at row n sets CURRENT_FONT to
     * FONTS[n].font, the family name that drawText passes to Typeface.create.
     */
    static final FontItem[] FONTS = {new FontItem("sans-serif", Typeface.SANS_SERIF),
            new FontItem("serif", Typeface.SERIF), new FontItem("monospace", Typeface.MONOSPACE)};

    protected ImageView pictureView;
    protected Bitmap picture;
    private View textPanel;
    private RecyclerView colorList;
    private FontAdapter fontAdapter;
    /**
     * Guards stopSelf so the picture is recycled only once, whether stopSelf is called directly or
     * from onDestroy.
     */
    protected boolean memoryClean = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        centerContainer = findViewById(R.id.centerContainer);
        pictureView = findViewById(R.id.pictureView);
        textPanel = findViewById(R.id.textPanel);
        // Must follow the findViewById calls above, because the panel's OK listener hides
        // textPanel and redraws into pictureView.
        initTextPanel();
        findViewById(R.id.buttonText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textPanel.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy rather than picture itself, because showPicture and stopSelf recycle
                // picture and would leave the finish screen holding a recycled bitmap; false makes
                // the copy immutable.
                PhotoStudio.finishBitmap = picture.copy(Bitmap.Config.ARGB_8888, false);
                FinishAndSaveActivity.setEditor(EditorActivity.this);
                startActivity(new Intent(EditorActivity.this, FinishAndSaveActivity.class));
            }
        });
    }

    private void initTextPanel() {
        final EditText textInput = findViewById(R.id.textInput);
        // Starts from the shared text, so a new editor shows the text typed so far in the run.
        textInput.setText(PhotoStudio.CURRENT_TEXT);
        final ListView fontList = findViewById(R.id.fontList);
        fontAdapter = new FontAdapter(this, R.layout.font_item, FONTS);
        fontList.setAdapter(fontAdapter);
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoStudio.CURRENT_FONT = FONTS[position].font;
                fontAdapter.notifyDataSetChanged();
            }
        });
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores every edit at once, but the picture shows the new text only when OK calls
                // showPicture.
                PhotoStudio.CURRENT_TEXT = s.toString();
                fontAdapter.setTextForAdapter();
                fontAdapter.notifyDataSetChanged();
            }
        });
        colorList = findViewById(R.id.textColorList);
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        setColorAdapter();
        ((CompoundButton) findViewById(R.id.outlineSwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                outlineSettings = isChecked;
                // A new adapter marks the swatch of the colour that the swatches now set.
                setColorAdapter();
            }
        });
        findViewById(R.id.textOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textPanel.setVisibility(View.GONE);
                // A typed text reaches the picture only at this point.
                showPicture();
            }
        });
    }

    private void setColorAdapter() {
        // A new adapter is built from the COLOR items on each call.
        colorList.setAdapter(new TextColorAdapter(this, new Resources().getSourcePhotos(PhotoStudio.COLOR, this, true),
                new TextColorAdapter.CustomDialogInterface() {
                    @Override
                    public boolean onClick(int color) {
                        return true;
                    }
                }));
    }

    /** Composes the picture anew, with the current text on it, and shows it. */
    protected void showPicture() {
        // The old bitmap stays alive until the new one is set, so pictureView never displays a
        // recycled bitmap.
        Bitmap old = picture;
        picture = composePicture();
        drawText(picture);
        pictureView.setImageBitmap(picture);
        // Null on the first call, before any picture exists.
        if (old != null) old.recycle();
    }

    /** The picture without its text; the editor of each flow composes its own. */
    protected abstract Bitmap composePicture();

    /** Draws the current text's lines centred on the picture, outlined when an outline colour is set. */
    private void drawText(Bitmap bitmap) {
        // Blank or whitespace-only text draws nothing and leaves the bitmap unchanged.
        if (PhotoStudio.CURRENT_TEXT.trim().isEmpty()) return;
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(PhotoStudio.CURRENT_FONT, Typeface.NORMAL));
        // The size follows the picture width, e.g. a 1024 px wide picture gets 102.4 px text.
        paint.setTextSize(bitmap.getWidth() / 10f);
        paint.setTextAlign(Paint.Align.CENTER);
        String[] lines = PhotoStudio.CURRENT_TEXT.split("\n");
        float lineHeight = paint.getFontSpacing();
        // Centres the whole block vertically; subtracting the negative ascent turns the block's
        // top into the first baseline. E.g. height 1024, lineHeight 120 and 2 lines give (1024 −
        // 240) / 2 = 392, and an ascent of −95 puts the first baseline at 487.
        float y = (bitmap.getHeight() - lineHeight * lines.length) / 2 - paint.ascent();
        for (String line : lines) {
            // An outline colour of 0 means no outline. The stroke is drawn first, textSize / 12
            // wide (about 8.5 px for 102.4 px text), so the fill drawn after it covers the
            // stroke's inner half.
            if (PhotoStudio.CURRENT_OUTLINE_COLOR != 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(paint.getTextSize() / 12);
                paint.setColor(PhotoStudio.CURRENT_OUTLINE_COLOR);
                canvas.drawText(line, bitmap.getWidth() / 2f, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(PhotoStudio.CURRENT_TEXT_COLOR);
            canvas.drawText(line, bitmap.getWidth() / 2f, y, paint);
            // The next line's baseline is one font spacing lower.
            y += lineHeight;
        }
    }

    /** Draws the picture again on the current background colour. */
    public void makeFrame() {
        // 0 selects the plain colour background in EditorEraseActivity.composePicture.
        EraserController.CURRENT_BGD_SELECTED = 0;
        EraserController.CURRENT_BACKGROUND = PhotoStudio.CURRENT_BACKGROUND;
        showPicture();
    }

    /** Draws the picture again on that texture. */
    public void makeFrame(int resource) {
        // 1 selects the tiled texture background in EditorEraseActivity.composePicture.
        EraserController.CURRENT_BGD_SELECTED = 1;
        EraserController.CURRENT_ERASER_TEXTURE = resource;
        showPicture();
    }

    /** A sticker dialog closed with no sticker on the picture: its tool is no longer open. */
    public void solveMissingStickersTextOrPhotos() {
        currentMainType = 0;
    }

    /** Releases the picture once. */
    public void stopSelf() {
        if (!memoryClean) {
            // Detaches the bitmap from the view before recycling it, so the view never draws a
            // recycled bitmap.
            pictureView.setImageDrawable(null);
            if (picture != null) picture.recycle();
            picture = null;
            memoryClean = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases only when the screen is finishing, not when it is destroyed to be recreated.
        if (isFinishing()) stopSelf();
        super.onDestroy();
    }
}
