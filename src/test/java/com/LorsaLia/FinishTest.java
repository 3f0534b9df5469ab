/*
 * Tests the finish screen as reached from the editor. openFromEditor clicks the editor's Done
 * button and builds FinishAndSaveActivity from the Intent that click started, so
 * PhotoStudio.finishBitmap holds the picture the screen shows. Saves are checked by counting files
 * in the public Pictures "Photo Editor" folder, shares through the started Intents and a content
 * resolver read, and dialogs through Robolectric shadows. reset clears static app state and writes
 * a fresh cut-out for the editor. It makes AsyncTasks run inline so that a save finishes within
 * the click, and it shuts down any ad manager a previous test left behind, so ads stay off unless
 * a test creates its own.
 */
package com.LorsaLia;

import static com.LorsaLia.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.LorsaLia.Manager.WebelinxAdManager;
import com.LorsaLia.helpers.appHelpers.PhotoStudio;
import com.LorsaLia.helpers.eraser.EraserController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

/** The finish screen (FinishAndSaveActivity): show, save, share, store links, new picture and back. */
@RunWith(RobolectricTestRunner.class)
public class FinishTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application app;
    private ShadowPackageManager pm;
    private EditorEraseActivity editor;
    private FinishAndSaveActivity finish;
    /**
     * Kept so a test can drive the screen's lifecycle, for example a pause and resume after a
     * share.
     */
    private ActivityController<FinishAndSaveActivity> finishScreen;

    @Before
    public void reset() throws Exception {
        PhotoStudio.resetToDefaults();
        PhotoStudio.finishBitmap = null;
        EraserController.CLICKED_ON_EDIT = EraserController.BACK_FROM_EDIT = false;
        EraserController.CURRENT_BGD_SELECTED = 0;
        app = AppTestSupport.setUpDevice(true);
        pm = shadowOf(app.getPackageManager());
        // The cut-out, a red disc on white, is the whole 100x100 picture.
        EraserController.getMyInstance().erasedImage = BitmapFactory.decodeFile(AppTestSupport.makePicture("cut.png", 0).getPath());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the save's AsyncTask runs at once
        if (WebelinxAdManager.getInstance() != null) WebelinxAdManager.getInstance().exitApp();
    }

    /** The editor's Done, then the finish screen from its Intent. */
    private void openFromEditor() {
        editor = Robolectric.buildActivity(EditorEraseActivity.class).setup().get();
        editor.findViewById(R.id.buttonDone).performClick();
        // visible() attaches the window, so clicks and long clicks reach laid-out views.
        finishScreen = Robolectric.buildActivity(FinishAndSaveActivity.class, AppTestSupport.next(editor)).setup().visible();
        finish = finishScreen.get();
    }

    private String text(int id) {
        return finish.getString(id);
    }

    private void click(int id) {
        finish.findViewById(id).performClick();
        // Idles one second after every click; the save test relies on this to get a new time-based
        // file name each time.
        idle(1);
    }

    private static File[] saved() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo Editor");
        File[] files = folder.listFiles();
        // listFiles returns null while the folder does not exist, as before the first save; that
        // case counts as zero files.
        return files == null ? new File[0] : files;
    }

    private static void assertSamePixels(Bitmap expected, Bitmap actual) {
        assertEquals(expected.getWidth(), actual.getWidth());
        // Walks the 100 by 100 pixels row by row: for example i = 250 checks (50, 2). Only the
        // widths are compared, so both images are expected to be 100 pixels wide.
        for (int i = 0; i < 100 * 100; i++) assertEquals(expected.getPixel(i % 100, i / 100), actual.getPixel(i % 100, i / 100));
    }

    @Test
    public void doneShowsThePictureSavesItTwiceAndNewStartsOver() {
        openFromEditor();
        Bitmap picture = PhotoStudio.finishBitmap;
        // The bitmap shown on the screen has the same pixels as finishBitmap.
        assertSamePixels(picture, ((BitmapDrawable) ((ImageView) finish.findViewById(R.id.finishImageView)).getDrawable()).getBitmap());

        // mainOption4 saves. One click writes one file with the same pixels as the picture and
        // shows the saved toast.
        click(R.id.mainOption4);
        assertEquals(1, saved().length);
        assertSamePixels(picture, BitmapFactory.decodeFile(saved()[0].getPath()));
        assertEquals(text(R.string.ImageSavedToGalleryMessage), ShadowToast.getTextOfLatestToast());
        click(R.id.mainOption4); // click() idles a second, so the time-based name is new
        assertEquals(2, saved().length);
        PhotoStudio.finishBitmap = null; // the picture is then taken from the screen, which keeps showing it
        click(R.id.mainOption4);
        assertEquals(3, saved().length);
        // A save made from the shown image leaves that bitmap unrecycled, so the screen can keep
        // displaying it.
        assertFalse(((BitmapDrawable) ((ImageView) finish.findViewById(R.id.finishImageView)).getDrawable()).getBitmap().isRecycled());
        // Restored so the check below can see New clear it.
        PhotoStudio.finishBitmap = picture;

        click(R.id.buttonNew);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.ExitAfterSaveMessage), shadowOf(ask).getMessage().toString());
        // Confirming the exit question finishes the editor, resets CHOSEN_ONE, drops finishBitmap
        // and starts NewStartActivity.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertTrue(editor.isFinishing());
        assertEquals(-1, PhotoStudio.CHOSEN_ONE);
        assertNull(PhotoStudio.finishBitmap);
        assertEquals(NewStartActivity.class.getName(), AppTestSupport.next(finish).getComponent().getClassName());
        assertTrue(finish.isFinishing());
    }

    @Test
    public void permissionAnswers() {
        openFromEditor();
        // With the permission denied, a save asks for it and writes nothing.
        shadowOf(app).denyPermissions(WRITE);
        click(R.id.mainOption4);
        ShadowActivity.PermissionsRequest request = shadowOf(finish).getLastRequestedPermission();
        assertEquals(WRITE, request.requestedPermissions[0]);
        assertEquals(0, saved().length);

        String[] permissions = {WRITE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // If the rationale may be shown, a denial brings the permission-denied dialog with the
        // gallery message; otherwise the dialog points to the settings.
        pm.setShouldShowRequestPermissionRationale(WRITE, true);
        finish.onRequestPermissionsResult(request.requestCode, permissions, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.permission_denied), shadowOf(dialog).getTitle().toString());
        assertEquals(text(R.string.permission_storage_gallery), shadowOf(dialog).getMessage().toString());

        pm.setShouldShowRequestPermissionRationale(WRITE, false);
        finish.onRequestPermissionsResult(request.requestCode, permissions, denied);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.permission_storage_gallery_settings), shadowOf(dialog).getMessage().toString());

        // Once granted, answering the same request finishes the save that was held back.
        shadowOf(app).grantPermissions(WRITE);
        finish.onRequestPermissionsResult(request.requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(1);
        assertEquals(1, saved().length);
    }

    @Test
    public void shareSendsThePictureThroughTheChooser() throws Exception {
        openFromEditor();
        click(R.id.mainOption5);
        Intent chooser = shadowOf(finish).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send Intent, whose stream is a content Uri that the resolver can
        // read back as the same picture.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        try (InputStream in = finish.getContentResolver().openInputStream(uri)) {
            assertSamePixels(PhotoStudio.finishBitmap, BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void holdToShareAndStoreLinksNeedAnAppToTakeThem() {
        openFromEditor();
        // A long press on mainOption1 shows the hover options. hoverOption2 targets one package,
        // and while that package is missing only a toast appears.
        finish.findViewById(R.id.mainOption1).performLongClick();
        assertEquals(View.VISIBLE, finish.findViewById(R.id.hover_options).getVisibility());
        click(R.id.hoverOption2);
        assertEquals("The app is not installed.", ShadowToast.getTextOfLatestToast());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // installPackage makes the package known to the shadow package manager, so the send Intent
        // is now started with it as its target.
        pm.installPackage(facebook);
        finish.findViewById(R.id.mainOption1).performLongClick();
        click(R.id.hoverOption2);
        Intent send = shadowOf(finish).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.facebook.katana", send.getPackage());

        click(R.id.mainOption2);
        // No activity resolves the store link yet, so nothing starts.
        assertNull(shadowOf(finish).getNextStartedActivity());
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = store.activityInfo.name = "store";
        // Registers a resolver entry for each link's view Intent, after which mainOption2 and
        // mainOption3 open the store link and the app link.
        for (int link : new int[]{R.string.link_to_store, R.string.link_to_app})
            pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(text(link))), store);
        click(R.id.mainOption2);
        assertEquals(text(R.string.link_to_store), shadowOf(finish).getNextStartedActivity().getDataString());
        click(R.id.mainOption3);
        assertEquals(text(R.string.link_to_app), shadowOf(finish).getNextStartedActivity().getDataString());
    }

    /** With ads that show: the share's interstitial closing keeps the screen, New's closing ends it. */
    @Test
    public void newAfterAShareEndsWhenItsInterstitialCloses() {
        // The anonymous manager reports every placement as shown. The test calls exitApp on it at
        // the end so it does not reach later tests.
        new WebelinxAdManager(app, false) {
            @Override
            public boolean showAd(String placement) {
                return true;
            }
        };
        openFromEditor();
        String back = text(R.string.Back);
        click(R.id.mainOption5);
        finishScreen.pause().resume(); // back from the share app: its interstitial shows
        // Closing the share's interstitial with the Back label leaves the screen open.
        finish.onInterstitialClose(back);
        assertFalse(finish.isFinishing());

        click(R.id.buttonNew);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With ads on, New does not finish at once; the screen ends only when the next
        // interstitial closes.
        assertFalse(finish.isFinishing());
        finish.onInterstitialClose(back);
        assertTrue(finish.isFinishing());
        WebelinxAdManager.getInstance().exitApp();
    }

    @Test
    public void backClosesTheScreen() {
        openFromEditor();
        click(R.id.buttonBack);
        assertTrue(finish.isFinishing());
        // Back also sets backFromFinish for whoever resumes next.
        assertTrue(PhotoStudio.backFromFinish);
    }

    @Test
    public void reformatTextCutsOnlyLongTexts() {
        // Built without setup, because reformatText needs no layout.
        finish = Robolectric.buildActivity(FinishAndSaveActivity.class).get();
        assertEquals("", finish.reformatText(null, 5));
        assertEquals("Hello", finish.reformatText("Hello", 5).toString());
        // Text longer than the limit is cut to that many characters plus "...", text of exactly
        // the limit is kept, and null gives an empty string.
        assertEquals("Hello...", finish.reformatText("Hello world", 5).toString());
    }
}
