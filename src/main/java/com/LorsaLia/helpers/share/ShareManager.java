package com.LorsaLia.helpers.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.LorsaLia.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares the finished picture as a file, with a message and a link: through the system chooser, or
 * straight to one app. The activity hears onShareTaskFinished when it comes back from the share.
 */
public class ShareManager {
    private static ShareManager instance;
    private Activity activity;
    private Bitmap bitmap;
    private String link, message, title, sharedPackage;
    private boolean sharing;

    public static ShareManager getInstance() {
        if (instance == null) instance = new ShareManager();
        return instance;
    }

    public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.link = link;
        this.message = message;
        this.title = title;
    }

    public void shareViaSocialNetworks() {
        Intent intent = buildShareIntent();
        if (intent != null) start(Intent.createChooser(intent, title), null);
    }

    /** Shares to the first of these apps that is installed; says so when none is. */
    public void shareViaSocialNetworks(String[] packages) {
        for (String packageName : packages) {
            try {
                activity.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            Intent intent = buildShareIntent();
            if (intent != null) start(intent.setPackage(packageName), packageName);
            return;
        }
        Toast.makeText(activity, "The app is not installed.", Toast.LENGTH_SHORT).show();
    }

    private void start(Intent intent, String packageName) {
        sharing = true;
        sharedPackage = packageName;
        activity.startActivity(intent);
    }

    /** The picture is written to the app's cache and handed out through the FileProvider. */
    private Intent buildShareIntent() {
        File file = new File(activity.getCacheDir(), "share/share.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(activity, "The picture could not be shared.", Toast.LENGTH_SHORT).show();
            return null;
        }
        Uri uri = FileProvider.getUriForFile(activity, BuildConfig.APPLICATION_ID + ".fileprovider", file);
        return new Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, message + " " + link)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** Called when the activity comes back to the front; ends a share task that was started. */
    public void onResume() {
        if (sharing && activity instanceof IShareTaskStatus) {
            ((IShareTaskStatus) activity).onShareTaskFinished(true, sharedPackage);
        }
        sharing = false;
    }

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean isSuccess, String packageName);
    }
}
