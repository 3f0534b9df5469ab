/*
 * Tests the two picture galleries against three generated pictures, newest, middle and oldest,
 * which differ only in makePicture's second argument. The grids list them with newest first. Each
 * test builds a gallery, idles so the grid is filled, clicks cells by child position and checks
 * the one activity the gallery started through opened(), which also fails if a second start was
 * queued. setUp resets the static PhotoStudio, EraserController and StartActivity state and any ad
 * manager, because these outlive a test. capture() plays the camera app by copying a picture into
 * the output Uri that the capture Intent carries.
 */
package com.LorsaLia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.LorsaLia.Manager.WebelinxAdManager;
import com.LorsaLia.galleries.BgdEraserGallery;
import com.LorsaLia.galleries.NewGalleryEraserActivity;
import com.LorsaLia.helpers.appHelpers.PhotoStudio;
import com.LorsaLia.helpers.appHelpers.Resources;
import com.LorsaLia.helpers.eraser.EraserController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The galleries (NewGalleryEraserActivity, BgdEraserGallery): picks, camera, storage check. */
@RunWith(RobolectricTestRunner.class)
public class GalleriesTest {
    private Application app;
    private String newest, middle, oldest;

    @Before
    public void setUp() throws Exception {
        PhotoStudio.resetToDefaults();
        EraserController.CLICKED_ON_EDIT = false;
        // Starts at -1 so each test can see which value a pick stores.
        EraserController.CURRENT_BGD_SELECTED = -1;
        StartActivity.STILL_ALIVE = false;
        if (WebelinxAdManager.getInstance() != null) WebelinxAdManager.getInstance().exitApp();
        app = AppTestSupport.setUpDevice(true);
        oldest = AppTestSupport.makePicture("old.png", 30000).getAbsolutePath();
        middle = AppTestSupport.makePicture("mid.png", 20000).getAbsolutePath();
        newest = AppTestSupport.makePicture("new.png", 10000).getAbsolutePath();
    }

    private static Activity open(Class<? extends Activity> gallery, Intent intent) {
        Activity activity = Robolectric.buildActivity(gallery, intent).setup().get();
        // Idles so the grid's adapter and children exist before cells are clicked.
        AppTestSupport.idle(1);
        return activity;
    }

    private static RecyclerView grid(Activity gallery) {
        return gallery.findViewById(R.id.gridGallery);
    }

    private static void pick(Activity gallery, int cell) {
        grid(gallery).getChildAt(cell).findViewById(R.id.imgQueue).performClick();
    }

    private static int checkMark(Activity gallery, int cell) {
        // Looks the cell up by adapter position while pick uses child index; the two agree only
        // while every cell is on screen, as with six cells here.
        return grid(gallery).findViewHolderForAdapterPosition(cell).itemView.findViewById(R.id.imgCheck).getVisibility();
    }

    /** Checks the one activity started; returns its "all_path". */
    private static String[] opened(Activity gallery, Class<?> expected) {
        Intent intent = AppTestSupport.next(gallery);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // A second next() being null proves exactly one activity was started.
        assertNull(AppTestSupport.next(gallery));
        return intent.getStringArrayExtra("all_path");
    }

    @Test
    public void startScreenGalleryListsCustomCellsThenImagesAndPickOpensEditor() throws Exception {
        Activity start = AppTestSupport.launch().get();
        start.findViewById(R.id.start_gallery).performClick();
        Activity gallery = open(NewGalleryEraserActivity.class, AppTestSupport.next(start));
        // Three custom cells come before the three pictures.
        assertEquals(3 + 3, grid(gallery).getAdapter().getItemCount());
        // Cell 4 is the second picture, the middle one.
        pick(gallery, 4);
        AppTestSupport.idle(1);
        assertEquals(View.VISIBLE, checkMark(gallery, 4));
        // The check mark shows only on the picked cell, not on its neighbour.
        assertEquals(View.INVISIBLE, checkMark(gallery, 3));
        String[] paths = opened(gallery, EditorEraseActivity.class);
        assertEquals(middle, paths[paths.length - 1]);
        // A picture pick stores 3 as the background selection.
        assertEquals(3, EraserController.CURRENT_BGD_SELECTED);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void customCellsOpenEditorOrDialogsAndLaterImagePickOpensOneEditor() {
        Activity gallery = open(NewGalleryEraserActivity.class, null);
        IntentForResult dialog = null;
        // Each row is {cell, expected "type" extra, expected selection}: cell 1 opens the picker
        // with BACKGROUND and selection 0, cell 2 opens it with -6 and selection 1.
        for (int[] cell : new int[][]{{1, PhotoStudio.BACKGROUND, 0}, {2, -6, 1}}) {
            pick(gallery, cell[0]);
            dialog = shadowOf(gallery).getNextStartedActivityForResult();
            assertEquals(123, dialog.requestCode);
            // The for-result start is also the plain next start, so opened() both checks its class
            // and confirms nothing else started.
            opened(gallery, MainDialogActivity.class);
            assertEquals(cell[1], dialog.intent.getIntExtra("type", 0));
            // The default passed here is true, so reading false proves the extra was set to false.
            assertFalse(dialog.intent.getBooleanExtra("buttom", true));
            assertEquals(cell[2], EraserController.CURRENT_BGD_SELECTED);
        }
        // A RESULT_OK from the last picker makes the gallery open the editor and finish.
        shadowOf(gallery).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent());
        opened(gallery, EditorEraseActivity.class);
        assertTrue(gallery.isFinishing());

        gallery = open(NewGalleryEraserActivity.class, null);
        // Cell 0 opens the editor directly and stores selection 2.
        pick(gallery, 0);
        opened(gallery, EditorEraseActivity.class);
        assertEquals(2, EraserController.CURRENT_BGD_SELECTED);

        gallery = open(NewGalleryEraserActivity.class, null);
        pick(gallery, 5);
        String[] paths = opened(gallery, EditorEraseActivity.class);
        // The picked picture's path is the last entry of "all_path".
        assertEquals(oldest, paths[paths.length - 1]);
    }

    @Test
    public void cutOutGalleryHandsPickedImageOrFallbackToEraser() {
        // A fully set-up device gives an empty configuration report, and the cut-out gallery then
        // shows no alert.
        assertEquals("", new Resources().checkSettingsConfiguration(app));
        Activity gallery = open(BgdEraserGallery.class, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The cut-out gallery has no custom cells, only the three pictures.
        assertEquals(3, grid(gallery).getAdapter().getItemCount());
        pick(gallery, 0);
        assertEquals(newest, opened(gallery, BackgroundEraseActivity.class)[0]);

        // With Check2 set to 3 and scratchEditor on, the gallery opens the eraser at once on a
        // resource Uri and shows an error toast.
        app.getSharedPreferences("Image", 0).edit().putInt("Check2", 3).commit();
        PhotoStudio.scratchEditor = true;
        gallery = open(BgdEraserGallery.class, null);
        assertEquals("android.resource://com.LorsaLia/2131231051", opened(gallery, BackgroundEraseActivity.class)[0]);
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the camera twice (one capture starts) and plays the camera app. */
    private IntentForResult capture(Activity gallery) throws Exception {
        gallery.findViewById(R.id.btnCamera).performClick();
        // The second tap must not start a second capture, as the null next() below shows.
        gallery.findViewById(R.id.btnCamera).performClick();
        IntentForResult capture = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(1313, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, AppTestSupport.next(gallery).getAction());
        assertNull(AppTestSupport.next(gallery));
        // Writes the picture to the capture's output Uri, as a camera app would.
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(Paths.get(oldest), out);
        }
        return capture;
    }

    @Test
    public void cameraPhotoIsStoredAndHandedOn() throws Exception {
        // Each row pairs a gallery with the activity its camera photo should open.
        for (Class<?>[] c : new Class<?>[][]{{NewGalleryEraserActivity.class, EditorEraseActivity.class},
                {BgdEraserGallery.class, BackgroundEraseActivity.class}}) {
            Activity gallery = open(c[0].asSubclass(Activity.class), null);
            shadowOf(gallery).receiveResult(capture(gallery).intent, Activity.RESULT_OK, new Intent());
            // The stored photo path is read from the "Image" preferences, and its bytes must equal
            // the copied picture.
            String photo = app.getSharedPreferences("Image", 0).getString("pathCam", null);
            assertArrayEquals(Files.readAllBytes(Paths.get(oldest)), Files.readAllBytes(Paths.get(photo)));
            Intent own = AppTestSupport.next(gallery);
            assertEquals(c[1].getName(), own.getComponent().getClassName());
            assertArrayEquals(new String[]{photo}, own.getStringArrayExtra("all_path"));
            // After its own destination, each gallery also starts BgdEraserGallery, and nothing
            // follows that.
            opened(gallery, BgdEraserGallery.class);
            assertTrue(gallery.isFinishing());
        }
    }

    /**
     * Editor on blue, Cut-out, camera: the gallery finishes, the eraser opens on the photo (the editor
     * stopped under it), and its Next brings the same editor back with the photo's cut-out on the blue.
     */
    @Test
    public void cameraPhotoFromTheEditorsCutOutIsErasedAndComesBack() throws Exception {
        EraserController.CURRENT_BGD_SELECTED = 0;
        EraserController.CURRENT_BACKGROUND = Color.BLUE;
        ActivityController<EditorEraseActivity> editor = Robolectric.buildActivity(EditorEraseActivity.class).setup();
        editor.get().findViewById(R.id.buttonCutOut).performClick();
        // The editor is stopped under the gallery, so the test can later bring it back with
        // restart().
        editor.pause().stop();
        ActivityController<BgdEraserGallery> gallery = Robolectric.buildActivity(BgdEraserGallery.class, AppTestSupport.next(editor.get())).setup();
        AppTestSupport.idle(1);
        shadowOf(gallery.get()).receiveResult(capture(gallery.get()).intent, Activity.RESULT_OK, new Intent());
        assertTrue(gallery.get().isFinishing());
        Intent erase = AppTestSupport.next(gallery.get());
        assertEquals(BackgroundEraseActivity.class.getName(), erase.getComponent().getClassName());
        // The gallery's second Intent is built into its own BgdEraserGallery and stopped, so it
        // stays underneath the eraser.
        ActivityController<BgdEraserGallery> handOn = Robolectric.buildActivity(BgdEraserGallery.class, AppTestSupport.next(gallery.get())).setup();
        gallery.pause().stop().destroy();
        handOn.pause().stop();
        BackgroundEraseActivity eraser = AppTestSupport.clearCornerAndNext(erase);
        // The eraser works on the camera photo, and its next Intent targets the editor.
        assertEquals(app.getSharedPreferences("Image", 0).getString("pathCam", null), eraser.allPath[0]);
        assertEquals(EditorEraseActivity.class.getName(), AppTestSupport.next(eraser).getComponent().getClassName());
        // Back in the editor, the corner shows the blue background and the centre shows the disc,
        // so the cut-out reached the same editor.
        editor.restart().resume();
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.get().findViewById(R.id.pictureView)).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, shown.getPixel(5, 5));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /** A camera photo in the background gallery, then the editor's Background and a pick: the pick shows. */
    @Test
    public void backgroundPickedAfterACameraPhotoReplacesIt() throws Exception {
        Activity gallery = open(NewGalleryEraserActivity.class, null);
        shadowOf(gallery).receiveResult(capture(gallery).intent, Activity.RESULT_OK, new Intent());
        EditorEraseActivity editor = Robolectric.buildActivity(EditorEraseActivity.class, AppTestSupport.next(gallery)).setup().get();
        editor.findViewById(R.id.buttonBackground).performClick();
        IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        Activity backgrounds = open(NewGalleryEraserActivity.class, request.intent);
        // Cell 3 is the newest picture, and the picker returns it in a result Intent instead of
        // starting an activity.
        pick(backgrounds, 3);
        String[] paths = shadowOf(backgrounds).getResultIntent().getStringArrayExtra("all_path");
        assertEquals(newest, paths[paths.length - 1]);
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(backgrounds).getResultIntent());
        // The picked background lands in the editor's second path slot.
        assertEquals(newest, editor.allPath[1]);
    }

    @Test
    public void cancelledCaptureDeletesItsFileAndFreesTheCamera() throws Exception {
        Activity gallery = open(BgdEraserGallery.class, null);
        // A cancelled capture comes back with no data.
        shadowOf(gallery).receiveResult(capture(gallery).intent, Activity.RESULT_CANCELED, null);
        // The capture's file under the app's own Pictures folder has been deleted.
        assertEquals(0, gallery.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length);
        assertNull(AppTestSupport.next(gallery));
        gallery.findViewById(R.id.btnCamera).performClick();
        // The camera can be started again after the cancel.
        assertEquals(1313, shadowOf(gallery).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void galleryWithoutStorageFinishesAtOnce() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (Class<? extends Activity> gallery : new Class[]{NewGalleryEraserActivity.class, BgdEraserGallery.class}) {
            // Without storage permission each gallery is already finishing after setup; destroy()
            // only ends its lifecycle.
            assertTrue(Robolectric.buildActivity(gallery).setup().destroy().get().isFinishing());
        }
    }
}
