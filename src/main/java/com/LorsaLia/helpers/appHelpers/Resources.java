package com.LorsaLia.helpers.appHelpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.LorsaLia.R;
import com.LorsaLia.customComponents.CustomGridInfo;
import com.LorsaLia.gpuImage.GPUImage;
import com.LorsaLia.helpers.ImageHelper;

import java.util.ArrayList;

/**
 * The picker dialogs' sources (the palette's colours and the frame_texture_ patterns) and the check
 * of the settings the app reads.
 */
public class Resources {
    /** When set, the new-image flow does not open this app's start screen. */
    public static boolean isMultiDerivats = false;
    static final String[] SETTINGS = {"Back", "StartAd", "ExitAd", "link", "link_to_app", "link_to_store"};
    static final int THUMB_SIZE = 150;

    private Context context;

    /** Returns "" when every setting the app reads is present, else a message naming the missing ones. */
    public String checkSettingsConfiguration(Context context) {
        String missing = "";
        for (String name : SETTINGS) {
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            if (id == 0 || context.getString(id).trim().isEmpty()) missing += (missing.isEmpty() ? "" : ", ") + name;
        }
        return missing.isEmpty() ? "" : "Missing settings: " + missing;
    }

    /** The palette's colours (items of type COLOR), or one item of the given type per frame_texture_ pattern. */
    public ArrayList<CustomGridInfo> getSourcePhotos(int type, Context context, boolean isPallete) {
        this.context = context;
        ArrayList<CustomGridInfo> list = new ArrayList<>();
        if (isPallete) {
            TypedArray colors = context.getResources().obtainTypedArray(R.array.palette);
            for (int i = 0; i < colors.length(); i++) {
                CustomGridInfo info = new CustomGridInfo();
                info.type = PhotoStudio.COLOR;
                info.color = colors.getColor(i, Color.BLACK);
                list.add(info);
            }
            colors.recycle();
        } else {
            for (int i = 1; ; i++) {
                String name = "frame_texture_" + i;
                int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                if (id == 0) break;
                CustomGridInfo info = new CustomGridInfo();
                info.type = type;
                info.resource = id;
                info.resourceName = name;
                list.add(info);
            }
        }
        return list;
    }

    /** One thumbnail per item for the types drawn from bitmaps (FILTER, FRAME, FRAME2); none for the others. */
    public ArrayList<Bitmap> populateBitmapArrayByTypeForAdapter(ArrayList<CustomGridInfo> data, int type, GPUImage gpuImage) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        if (type == PhotoStudio.FILTER || type == PhotoStudio.FRAME || type == PhotoStudio.FRAME2) {
            for (CustomGridInfo info : data) {
                bitmaps.add(ImageHelper.decodeSampledBitmapFromResource(context.getResources(), info.resource, THUMB_SIZE, THUMB_SIZE));
            }
        }
        return bitmaps;
    }
}
