/*
 * Builds the background eraser's picture. composePicture reads the cut-out from EraserController
 * and the background choice from its static fields, sizes a canvas, paints the background and lays
 * the cut-out over it. The photo background comes from allPath, first from the launching intent
 * and later from the background gallery's result. Both gallery buttons set CLICKED_ON_EDIT before
 * leaving; onActivityResult and onResume clear it. A redraw follows a successful background
 * result, or a return with BACK_FROM_EDIT set.
 */
package com.LorsaLia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;

import com.LorsaLia.galleries.BgdEraserGallery;
import com.LorsaLia.galleries.NewGalleryEraserActivity;
import com.LorsaLia.helpers.ExifUtil;
import com.LorsaLia.helpers.ImageHelper;
import com.LorsaLia.helpers.eraser.EraserController;

/**
 * The background eraser's editor: the background that EraserController.CURRENT_BGD_SELECTED names
 * (0 colour, 1 texture, 2 none, 3 the photo at the last entry of all_path) with the cut-out laid
 * over it, fitted and centred. "Cut-out" and "Background" go back to the galleries to change either.
 */
public class EditorEraseActivity extends EditorActivity {
    static final int REQUEST_BACKGROUND = 321;
    /**
     * Bounds the photo decode, and is the side of the square canvas when there is neither photo
     * nor cut-out.
     */
    static final int MAX_SIZE = 1024;
    String[] allPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allPath = getIntent().getStringArrayExtra("all_path");
        findViewById(R.id.buttonCutOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EraserController.CLICKED_ON_EDIT = true;
                startActivity(new Intent(EditorEraseActivity.this, BgdEraserGallery.class));
            }
        });
        findViewById(R.id.buttonBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EraserController.CLICKED_ON_EDIT = true;
                startActivityForResult(new Intent(EditorEraseActivity.this, NewGalleryEraserActivity.class), REQUEST_BACKGROUND);
            }
        });
        // Placed after super.onCreate and the read of allPath, so pictureView is bound and the
        // paths are known.
        showPicture();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EraserController.CLICKED_ON_EDIT = false;
        if (requestCode == REQUEST_BACKGROUND && resultCode == RESULT_OK) {
            // Keeps the earlier paths when the result carries none.
            if (data != null && data.getStringArrayExtra("all_path") != null) allPath = data.getStringArrayExtra("all_path");
            showPicture();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back in front: no edit is under way any more; the eraser sets BACK_FROM_EDIT with a new cut-out.
        EraserController.CLICKED_ON_EDIT = false;
        if (EraserController.BACK_FROM_EDIT) {
            EraserController.BACK_FROM_EDIT = false;
            showPicture();
        }
    }

    @Override
    protected Bitmap composePicture() {
        Bitmap photo = null, cutOut = EraserController.getMyInstance().erasedImage;
        // Only mode 3 decodes a photo, and only from the last path.
        if (EraserController.CURRENT_BGD_SELECTED == 3 && allPath != null && allPath[allPath.length - 1] != null) {
            String path = allPath[allPath.length - 1];
            // Decoded no smaller than 1024 on each side where the file allows, e.g. a 4000×3000
            // photo decodes at 2000×1500.
            photo = ImageHelper.decodeSampledBitmapFromResource(path, MAX_SIZE, MAX_SIZE);
            if (photo != null) photo = ExifUtil.rotateBitmap(getApplicationContext(), path, photo);
        }
        // The photo's size wins, then the cut-out's, and a 1024×1024 canvas is used when neither
        // exists.
        int width = MAX_SIZE, height = MAX_SIZE;
        if (photo != null) {
            width = photo.getWidth();
            height = photo.getHeight();
        } else if (cutOut != null) {
            width = cutOut.getWidth();
            height = cutOut.getHeight();
        }
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        // Mode 2, like any value not listed, leaves the canvas transparent.
        switch (EraserController.CURRENT_BGD_SELECTED) {
            case 0:
                canvas.drawColor(EraserController.CURRENT_BACKGROUND);
                break;
            case 1:
                // Tiled from the canvas's top-left corner at the texture's own size.
                Bitmap texture = BitmapFactory.decodeResource(getResources(), EraserController.CURRENT_ERASER_TEXTURE);
                Paint paint = new Paint();
                paint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawPaint(paint);
                break;
            case 3:
                if (photo != null) {
                    canvas.drawBitmap(photo, 0, 0, null);
                    // Recycled once drawn, since the canvas's bitmap now holds the pixels.
                    photo.recycle();
                }
                break;
        }
        if (cutOut != null) {
            // Fits the cut-out inside the canvas and centres it. E.g. a 2000×1500 canvas and an
            // 800×800 cut-out give scale min(2.5, 1.875) = 1.875, so a 1500×1500 cut-out is drawn
            // from x 250 to 1750 and y 0 to 1500.
            float scale = Math.min((float) width / cutOut.getWidth(), (float) height / cutOut.getHeight());
            float w = cutOut.getWidth() * scale, h = cutOut.getHeight() * scale;
            canvas.drawBitmap(cutOut, null, new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return picture;
    }
}
