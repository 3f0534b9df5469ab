package com.LorsaLia.models;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: values stored under a key (null when unset) and the flags of the current
 * editing mode, which the start screen sets before it opens a gallery.
 */
public class Constants {
    private static Constants instance;
    private SharedPreferences preferences;
    private boolean freeEdit, blender, pip, singlePhoto, mirror, splash, collage, faceSwap, backgroundEraser;

    public static Constants getInstance(Context context) {
        if (instance == null) instance = new Constants();
        instance.preferences = context.getSharedPreferences("Constants", Context.MODE_PRIVATE);
        return instance;
    }

    public String getValue(String key) {
        return preferences.getString(key, null);
    }

    public void setFreeEdit(boolean freeEdit) { this.freeEdit = freeEdit; }

    public void setBlender(boolean blender) { this.blender = blender; }

    public void setPip(boolean pip) { this.pip = pip; }

    public void setSinglePhoto(boolean singlePhoto) { this.singlePhoto = singlePhoto; }

    public void setMirror(boolean mirror) { this.mirror = mirror; }

    public void setSplash(boolean splash) { this.splash = splash; }

    public void setCollage(boolean collage) { this.collage = collage; }

    public void setFaceSwap(boolean faceSwap) { this.faceSwap = faceSwap; }

    public void setBackgroundEraser(boolean backgroundEraser) { this.backgroundEraser = backgroundEraser; }
}
