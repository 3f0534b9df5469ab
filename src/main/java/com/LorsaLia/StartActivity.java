package com.LorsaLia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.LorsaLia.helpers.LoadingHelper;

/**
 * Base of the start screen: opens the next screen once the storage permission is granted, asking
 * for it first when it is missing. STILL_ALIVE is true while a start screen lives.
 */
public class StartActivity extends Activity {
    public static boolean STILL_ALIVE = false;
    static final int REQUEST_STORAGE = 101;

    public LoadingHelper loadingHelper;
    public boolean clicked = false;
    private Class<?> nextActivity;
    private boolean finishAfter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        STILL_ALIVE = true;
    }

    public void init() {
    }

    /** Opens cls, finishing this screen when finish is set; a second tap while clicked does nothing. */
    public void startNewActivity(Class<?> cls, boolean finish) {
        if (clicked) return;
        clicked = true;
        nextActivity = cls;
        finishAfter = finish;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            openNext();
        }
    }

    private void openNext() {
        startActivity(new Intent(this, nextActivity));
        if (finishAfter) finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openNext();
        } else {
            clicked = false;
        }
    }

    @Override
    protected void onDestroy() {
        STILL_ALIVE = false;
        super.onDestroy();
    }
}
