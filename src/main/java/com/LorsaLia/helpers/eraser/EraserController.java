package com.LorsaLia.helpers.eraser;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Shared state of the background eraser flow: the erased image handed from the erase screen to
 * the next screens, and the currently chosen background.
 */
public class EraserController {
    public static boolean CLICKED_ON_EDIT = false, BACK_FROM_EDIT = false;
    // 0 colour, 1 texture, 2 none, 3 photo.
    public static int CURRENT_BGD_SELECTED = 2;
    public static int CURRENT_BACKGROUND = Color.WHITE;
    public static int CURRENT_ERASER_TEXTURE = 0;

    private static EraserController myInstance;

    public Bitmap erasedImage;

    private EraserController() {
    }

    public static EraserController getMyInstance() {
        if (myInstance == null) myInstance = new EraserController();
        return myInstance;
    }
}
