/*
 * Robolectric tests of the eraser's editor screen, driven through real activities, recorded
 * intents and clicks on grid cells. Each test builds the editor, directly or from the intent a
 * gallery or the eraser started, reads the bitmap in its pictureView and checks chosen pixels. The
 * editor takes its background from static EraserController fields, so setUp resets them and the
 * helpers set them as the dialogs would.
 */
package com.LorsaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.LorsaLia.galleries.BgdEraserGallery;
import com.LorsaLia.galleries.NewGalleryEraserActivity;
import com.LorsaLia.helpers.appHelpers.PhotoStudio;
import com.LorsaLia.helpers.eraser.EraserController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The eraser's editor (EditorEraseActivity): the chosen background composed with the cut-out,
 * "Cut-out" and "Background" going back to the galleries, and "Done" handing the picture on.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Path of the 100x100 picture made in setUp: a red disc of radius 25 at (50, 50) on white.
     */
    private String path;

    @Before
    public void setUp() throws Exception {
        PhotoStudio.resetToDefaults();
        PhotoStudio.countTop = 1000;
        // These statics outlive a test, so each test starts with background kind 2, no flags and
        // no cut-out.
        EraserController.CLICKED_ON_EDIT = EraserController.BACK_FROM_EDIT = false;
        EraserController.CURRENT_BGD_SELECTED = 2;
        EraserController.getMyInstance().erasedImage = null;
        // Storage is mounted and write permission granted before makePicture writes to the public
        // pictures folder.
        AppTestSupport.setUpDevice(true);
        path = AppTestSupport.makePicture("disc.png", 0).getPath();
    }

    /** The background gallery's colour cell leads to the editor on that colour; Done shows it on the finish screen. */
    @Test
    public void colourFromGalleryThenDoneShowsThePicture() {
        NewGalleryEraserActivity gallery = Robolectric.buildActivity(NewGalleryEraserActivity.class).setup().get();
        AppTestSupport.idle(1);
        // Cell 1 of the background gallery opens the colour dialog for a result.
        cell(gallery, 1);
        ShadowActivity.IntentForResult dialog = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(MainDialogActivity.class.getName(), dialog.intent.getComponent().getClassName());
        // The dialog is not run: its effect is set directly, then an OK result with no data is
        // delivered to the gallery.
        chooseColour(Color.BLUE);
        shadowOf(gallery).receiveResult(dialog.intent, Activity.RESULT_OK, null);
        EditorEraseActivity editor = Robolectric.buildActivity(EditorEraseActivity.class, AppTestSupport.next(gallery)).setup().get();
        assertEquals(Color.BLUE, picture(editor).getPixel(10, 10));

        editor.findViewById(R.id.buttonDone).performClick();
        Intent finish = AppTestSupport.next(editor);
        assertEquals(FinishAndSaveActivity.class.getName(), finish.getComponent().getClassName());
        Activity finishScreen = Robolectric.buildActivity(FinishAndSaveActivity.class, finish).setup().get();
        ImageView shown = finishScreen.findViewById(R.id.finishImageView);
        // sameAs compares size, config and every pixel, so the finish screen shows exactly the
        // editor's picture.
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(picture(editor)));
    }

    /** Each background kind, with a cut-out (left half clear, right half green) fitted and centred. */
    @Test
    public void composesEachKindOfBackground() {
        int[] pixels = new int[40 * 20];
        // i % 40 is the column: columns 0 to 19 are transparent, 20 to 39 green.
        for (int i = 0; i < pixels.length; i++) pixels[i] = i % 40 < 20 ? 0 : Color.GREEN;
        EraserController.getMyInstance().erasedImage = Bitmap.createBitmap(pixels, 40, 20, Bitmap.Config.ARGB_8888);

        chooseColour(Color.BLUE);
        Bitmap colour = picture(editor(null));
        assertEquals(Color.BLUE, colour.getPixel(5, 10));
        assertEquals(Color.GREEN, colour.getPixel(35, 10));

        EraserController.CURRENT_BGD_SELECTED = 2;
        Bitmap none = picture(editor(null));
        // 0 is a fully transparent pixel: with kind 2 nothing fills the clear half.
        assertEquals(0, none.getPixel(5, 10));
        assertEquals(Color.GREEN, none.getPixel(35, 10));

        // A 100x100 photo: the 40x20 cut-out is scaled to 100x50 and centred (rows 25 to 74).
        EraserController.CURRENT_BGD_SELECTED = 3;
        // The photo path goes in as the second entry of all_path, and the picture takes the
        // photo's size.
        Bitmap photo = picture(editor(new String[]{null, path}));
        assertEquals(100, photo.getWidth());
        // The scale is 100 / 40 = 2.5, so the clear half covers columns 0 to 49: (40, 50) shows
        // the photo's red disc, 10 px from its centre, and (90, 50) lies in the green half.
        assertEquals(Color.RED, photo.getPixel(40, 50));
        assertEquals(Color.GREEN, photo.getPixel(90, 50));
        // Rows 20 and 80 fall outside rows 25 to 74, so only the white photo is there.
        assertEquals(Color.WHITE, photo.getPixel(90, 20));
        assertEquals(Color.WHITE, photo.getPixel(90, 80));

        // The texture is tiled over the whole picture (its pixel 6,15 lies on its pattern).
        EraserController.getMyInstance().erasedImage = null;
        EraserController.CURRENT_BGD_SELECTED = 1;
        EraserController.CURRENT_ERASER_TEXTURE = R.drawable.frame_texture_2;
        Bitmap texture = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.frame_texture_2);
        Bitmap tiled = picture(editor(null));
        int w = texture.getWidth(), h = texture.getHeight();
        assertEquals(texture.getPixel(6, 15), tiled.getPixel(6, 15));
        // The same texture pixel two tiles right and three down, which holds only if the texture
        // repeats from the origin.
        assertEquals(texture.getPixel(6, 15), tiled.getPixel(2 * w + 6, 3 * h + 15));
    }

    /**
     * Cut-out: pick, flood fill and Next bring the same editor back (reordered to front) with the cut-out
     * over the colour; Background: a photo picked goes back as the result and shows behind it.
     */
    @Test
    public void cutOutAndBackgroundComeBackToTheSameEditor() {
        chooseColour(Color.BLUE);
        // Built without extras and kept as a controller, so the same instance can be stopped and
        // brought back.
        ActivityController<EditorEraseActivity> controller = Robolectric.buildActivity(EditorEraseActivity.class).setup();
        EditorEraseActivity editor = controller.get();
        editor.findViewById(R.id.buttonCutOut).performClick();
        assertTrue(EraserController.CLICKED_ON_EDIT);
        // Pausing and stopping stand for the editor going behind the gallery.
        controller.pause().stop();
        Intent pick = AppTestSupport.next(editor);
        assertEquals(BgdEraserGallery.class.getName(), pick.getComponent().getClassName());
        BgdEraserGallery cutOuts = Robolectric.buildActivity(BgdEraserGallery.class, pick).setup().get();
        AppTestSupport.idle(1);
        cell(cutOuts, 0);
        // The corner flood fill at (5, 5) erases the white connected around the disc, leaving the
        // red disc as the cut-out.
        BackgroundEraseActivity eraser = AppTestSupport.clearCornerAndNext(AppTestSupport.next(cutOuts));
        Intent back = AppTestSupport.next(eraser);
        assertEquals(EditorEraseActivity.class.getName(), back.getComponent().getClassName());
        // Next brings the existing editor forward rather than a new one, which restart and resume
        // reproduce on the same controller.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        controller.restart().resume();
        Bitmap shown = picture(editor);
        int c = shown.getWidth() / 2;
        // The erased corner shows the blue chosen at the start; the centre shows the disc.
        assertEquals(Color.BLUE, shown.getPixel(5, 5));
        assertEquals(Color.RED, shown.getPixel(c, c));
        assertFalse(EraserController.BACK_FROM_EDIT);

        editor.findViewById(R.id.buttonBackground).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(NewGalleryEraserActivity.class.getName(), request.intent.getComponent().getClassName());
        NewGalleryEraserActivity gallery = Robolectric.buildActivity(NewGalleryEraserActivity.class, request.intent).setup().get();
        AppTestSupport.idle(1);
        // Cell 3 picks a photo; the gallery sets RESULT_OK, and its result intent is handed to the
        // editor as its activity result.
        cell(gallery, 3);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        Bitmap withPhoto = picture(editor);
        // The picture now takes the photo's 100 px width, and the white photo shows through the
        // erased corner instead of blue.
        assertEquals(100, withPhoto.getWidth());
        assertEquals(Color.WHITE, withPhoto.getPixel(5, 5));
        assertEquals(Color.RED, withPhoto.getPixel(50, 50));
    }

    /** What MainDialogActivity sets when a palette colour is picked outside an editor. */
    private static void chooseColour(int colour) {
        EraserController.CURRENT_BGD_SELECTED = 0;
        EraserController.CURRENT_BACKGROUND = colour;
    }

    private static EditorEraseActivity editor(String[] allPath) {
        // allPath may be null, which puts a null extra under all_path.
        return Robolectric.buildActivity(EditorEraseActivity.class, new Intent().putExtra("all_path", allPath)).setup().get();
    }

    private static Bitmap picture(Activity editor) {
        ImageView view = editor.findViewById(R.id.pictureView);
        // The cast holds only while the editor shows a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void cell(Activity gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.gridGallery);
        // getChildAt counts laid-out children, so the cell must be on screen; callers idle first
        // so the grid has its items.
        grid.getChildAt(position).findViewById(R.id.imgQueue).performClick();
    }
}
