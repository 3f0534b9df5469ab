/*
 * Resolves file names against a folder named by the app_name string inside the shared public
 * pictures directory. writeFile creates that folder on demand, then opens a stream that replaces
 * any file of that name.
 */
package com.LorsaLia.helpers;

import android.content.Context;
import android.os.Environment;

import com.LorsaLia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * FileIO on a folder of the app's, named after it, in the device's pictures folder.
 */
public class AndroidFileIO implements FileIO {
    private final File folder;

    public AndroidFileIO(Context context) {
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
    }

    @Override
    public OutputStream writeFile(String fileName) throws IOException {
        // Runs on every write, so the folder needs no setup beforehand; an existing folder is left
        // as it is.
        folder.mkdirs();
        return new FileOutputStream(returnFile(fileName));
    }

    @Override
    public File returnFile(String fileName) {
        return new File(folder, fileName);
    }
}
