package com.LorsaLia.helpers.appHelpers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.LorsaLia.BackgroundEraseActivity;
import com.LorsaLia.galleries.BgdEraserGallery;
import com.LorsaLia.galleries.NewGalleryEraserActivity;
import com.LorsaLia.helpers.eraser.EraserController;

/**
 * Shared state of one editing run: the screens and adapters read and write these fields directly,
 * and resetToDefaults() puts them back to their starting values for a new image.
 */
public class PhotoStudio {

    // Item types of the picker grids; each is distinct and none is -6, the patterns type.
    public static final int COLOR = 1, BACKGROUND = 2, FILTER = 3, FRAME = 4, FRAME2 = 5, DRAW_COLOR = 6,
            ADD = 7, EDIT = 8, ASPECT = 9, BLENDER_CHOSE = 10, MIRROR_CHOSE = 11, PIP_CHOSE = 12, BRUSH = 13,
            SPLASH_DRAW = 14, ERASE = 15, SPLASH_ERASE = 16, STICKERS = 17;

    private static PhotoStudio instance;

    public BgdEraserGallery mBgdEraserGallery;
    public NewGalleryEraserActivity mNewGalleryEraserActivity;
    public BackgroundEraseActivity mEraseBackgroundActivity;

    public static Bitmap finishBitmap;
    public static String[] allPaths;

    public static boolean FIRST_ERASER, CHOSEN_ONE_CLICKED, LOADING_HIDE, scratchEditor, isCameraOn, isDialogUp,
            isDialogFrameUp, isBackFromFaceSelect, backFromEditor, backFromEraseBg, backFromFinish, backFromMain,
            WANT_TO_ADD_NEW_IMAGES, IS_TEXTURE_SELECT, IS_COLLAGE_TEXTURE_SELECT;
    public static int CHOSEN_ONE, counter, countTop = 10, NUM_OF_SELECTED_IMAGES, NUM_OF_STICKERS;

    public static int CURRENT_BACKGROUND, SELECTED_DRAW_COLOR, CURRENT_TEXT_COLOR, CURRENT_OUTLINE_COLOR,
            CURRENT_FRAME_RESOURCE, CURRENT_FRAME2_COLOR, CURRENT_FRAME2_TEXTURE_RESOURCE, CURRENT_COLLAGE_TEXTURE,
            CURRENT_MIRROR, CURRENT_PIP, CURRENT_BGD_ERASE_STROKE, BGD_ERASER_OFFSET;
    public static float CURRENT_BRUSH_STROKE, CURRENT_ERASE_STROKE;
    public static String CURRENT_TEXT, CURRENT_FONT, CURRENT_STICKER, CURRENT_ASPECT, CURRENT_BLENDER;

    static {
        resetToDefaults();
    }

    public static PhotoStudio getInstance() {
        if (instance == null) instance = new PhotoStudio();
        return instance;
    }

    /**
     * Puts the shared state of a run back to its starting values; the bitmaps are left to
     * clearAllBitmaps().
     */
    public static void resetToDefaults() {
        instance = null;
        allPaths = null;
        FIRST_ERASER = CHOSEN_ONE_CLICKED = scratchEditor = isCameraOn = isDialogUp = isDialogFrameUp = false;
        isBackFromFaceSelect = backFromEditor = backFromEraseBg = backFromFinish = backFromMain = false;
        WANT_TO_ADD_NEW_IMAGES = IS_TEXTURE_SELECT = IS_COLLAGE_TEXTURE_SELECT = false;
        CHOSEN_ONE = -1;
        NUM_OF_SELECTED_IMAGES = NUM_OF_STICKERS = 0;
        CURRENT_BACKGROUND = SELECTED_DRAW_COLOR = CURRENT_OUTLINE_COLOR = 0;
        CURRENT_TEXT_COLOR = Color.BLACK;
        CURRENT_FRAME_RESOURCE = -1;
        CURRENT_FRAME2_COLOR = CURRENT_FRAME2_TEXTURE_RESOURCE = CURRENT_COLLAGE_TEXTURE = CURRENT_MIRROR = CURRENT_PIP = 0;
        CURRENT_BGD_ERASE_STROKE = 20;
        BGD_ERASER_OFFSET = 0;
        CURRENT_BRUSH_STROKE = CURRENT_ERASE_STROKE = 0;
        CURRENT_TEXT = CURRENT_STICKER = CURRENT_ASPECT = CURRENT_BLENDER = "";
        CURRENT_FONT = "sans-serif";
    }

    /**
     * Recycles and drops the bitmaps held for the run: the finished picture and the cut-out.
     */
    public void clearAllBitmaps() {
        if (finishBitmap != null) finishBitmap.recycle();
        finishBitmap = null;
        EraserController eraser = EraserController.getMyInstance();
        if (eraser.erasedImage != null) eraser.erasedImage.recycle();
        eraser.erasedImage = null;
    }
}
