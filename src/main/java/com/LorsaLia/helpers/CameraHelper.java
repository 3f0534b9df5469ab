/*
 * Asks the camera app to write a photo into a new JPEG in the app's own external pictures folder,
 * shared through the app's FileProvider. dispatchTakePictureIntent must run before
 * handleBigCameraPhoto, which only returns the path stored in output.
 */
package com.LorsaLia.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.LorsaLia.BuildConfig;

import java.io.File;

/**
 * Starts the camera app on a new file of the app's pictures folder and hands back that file's path.
 */
public class CameraHelper {
    public File output;
    public Bitmap mImageBitmap;

    public CameraHelper(Activity activity) {
    }

    public void dispatchTakePictureIntent(int requestCode, Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Named by the current time in milliseconds, so each call gets a new file.
        output = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, BuildConfig.APPLICATION_ID + ".fileprovider", output));
        // These grants let the camera app write through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public String handleBigCameraPhoto() {
        // Throws if called before dispatchTakePictureIntent, because output is still null then.
        return output.getAbsolutePath();
    }
}
