/*
 * Tests the background picker MainDialogActivity, reached from the gallery's custom cells or from
 * an Intent with a "type" extra. The palette array resource and four frame textures are the
 * expected grid content. assertGrid checks the column and item counts, cells() collects the bound
 * cell views, and assertCentre compares a thumbnail's centre pixel to a colour. reset makes
 * AsyncTasks run inline and resumes the shared ImageLoader, and the After step stops it so
 * thumbnail loads from one test cannot land in the next. Picks are read from the static
 * EraserController fields and the picker's result code.
 */
package com.LorsaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.LorsaLia.AppTestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.LorsaLia.customComponents.CustomGridInfo;
import com.LorsaLia.galleries.NewGalleryEraserActivity;
import com.LorsaLia.helpers.appHelpers.PhotoStudio;
import com.LorsaLia.helpers.appHelpers.Resources;
import com.LorsaLia.helpers.eraser.EraserController;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The background picker (MainDialogActivity): colours and patterns, opened from the background gallery. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final int[] palette = app.getResources().getIntArray(R.array.palette);
    private final int[] textures = {R.drawable.frame_texture_1, R.drawable.frame_texture_2, R.drawable.frame_texture_3, R.drawable.frame_texture_4};
    private MainDialogActivity picker;

    @Before
    public void reset() {
        PhotoStudio.resetToDefaults();
        EraserController.CLICKED_ON_EDIT = false;
        // Starting at 2 lets the cancel test prove the selection is left unchanged.
        EraserController.CURRENT_BGD_SELECTED = 2;
        EraserController.CURRENT_BACKGROUND = Color.WHITE;
        AppTestSupport.setUpDevice(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the grid's loading task runs at once
        ImageLoader.getInstance().resume();
    }

    @After
    public void dropLateThumbnails() {
        ImageLoader.getInstance().stop();
    }

    private static Activity gallery() {
        return Robolectric.buildActivity(NewGalleryEraserActivity.class).setup().visible().get();
    }

    private static IntentForResult tapGalleryCell(Activity gallery, int pos) {
        // Idles first so the gallery grid has bound children to click.
        idle(1);
        ((RecyclerView) gallery.findViewById(R.id.gridGallery)).getChildAt(pos).findViewById(R.id.imgQueue).performClick();
        return shadowOf(gallery).getNextStartedActivityForResult();
    }

    private void openPicker(Intent intent) {
        picker = Robolectric.buildActivity(MainDialogActivity.class, intent).setup().visible().get();
        // Focus is sent by hand, then idling lets the grid fill.
        picker.onWindowFocusChanged(true);
        idle(1);
    }

    private void tap(int id) {
        picker.findViewById(id).performClick();
        idle(1);
    }

    private void assertGrid(int columns, int cells) {
        RecyclerView grid = picker.findViewById(R.id.dialogGridView);
        assertEquals(columns, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(cells, grid.getAdapter().getItemCount());
    }

    private List<ImageView> cells() {
        RecyclerView grid = picker.findViewById(R.id.dialogGridView);
        List<ImageView> cells = new ArrayList<>();
        // Only attached children are collected, so this is the list of cells on screen.
        for (int i = 0; i < grid.getChildCount(); i++) cells.add(grid.getChildAt(i).findViewById(R.id.imgQueue));
        return cells;
    }

    /** Lets the image loader's threads deliver the cells' thumbnails. */
    private static void loadThumbnails(List<ImageView> cells) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about 5 seconds, and returns once no cell has a
        // pending load. If the limit runs out it returns without failing, and the later assertions
        // catch any missing thumbnail.
        for (int t = 0; t < 250; t++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean pending = false;
            // A non-null loading Uri means the loader still has a request open for that view.
            for (ImageView cell : cells) pending |= ImageLoader.getInstance().getLoadingUriForView(cell) != null;
            if (!pending) return;
            Thread.sleep(20);
        }
    }

    /** The thumbnail's centre shows this colour (ARGB_4444 rounds the channels). */
    private static void assertCentre(int colour, ImageView cell) {
        Bitmap b = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        int actual = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Shifts 0, 8 and 16 compare blue, green and red; alpha is not checked. ARGB_4444 keeps 4
        // bits per channel, steps of 17, so a difference under 18 accepts any rounding. For
        // example, 128 stored as 136 differs by 8.
        for (int shift = 0; shift < 24; shift += 8)
            assertTrue(Integer.toHexString(actual), Math.abs((colour >> shift & 255) - (actual >> shift & 255)) < 18);
    }

    @Test
    public void colourCellPicksAColourAndTheGalleryOpensTheEditor() {
        Activity gallery = gallery();
        // Cell 1 opens the picker for a result with request code 123.
        IntentForResult open = tapGalleryCell(gallery, 1);
        assertEquals(123, open.requestCode);
        openPicker(open.intent);
        // Colours use 6 columns, one cell per palette entry.
        assertGrid(6, palette.length);
        assertCentre(palette[3], cells().get(3));
        cells().get(3).performClick();
        // A colour pick stores selection 0 and that colour, then finishes with RESULT_OK.
        assertEquals(0, EraserController.CURRENT_BGD_SELECTED);
        assertEquals(palette[3], EraserController.CURRENT_BACKGROUND);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The result carries no data; RESULT_OK alone makes the gallery open the editor.
        shadowOf(gallery).receiveResult(open.intent, shadowOf(picker).getResultCode(), null);
        assertEquals(EditorEraseActivity.class.getName(), AppTestSupport.next(gallery).getComponent().getClassName());
    }

    @Test
    public void sourcePhotosGiveThePaletteOrThePatterns() {
        // The third argument chooses palette entries (true) or textures (false) for the same type.
        List<CustomGridInfo> colours = new Resources().getSourcePhotos(-6, app, true);
        List<CustomGridInfo> patterns = new Resources().getSourcePhotos(-6, app, false);
        assertEquals(palette.length, colours.size());
        assertEquals(textures.length, patterns.size());
        for (int i = 0; i < palette.length; i++) {
            assertEquals(PhotoStudio.COLOR, colours.get(i).type);
            assertEquals(palette[i], colours.get(i).color);
        }
        for (int i = 0; i < textures.length; i++) {
            // Pattern entries keep the requested type -6 and carry the texture resource.
            assertEquals(-6, patterns.get(i).type);
            assertEquals(textures[i], patterns.get(i).resource);
        }
    }

    @Test
    public void patternCellOpensOnPatternsAndTheTabsSwitchGrids() throws InterruptedException {
        // Cell 2 opens the picker straight on patterns, with 4 columns.
        openPicker(tapGalleryCell(gallery(), 2).intent);
        assertGrid(4, textures.length);
        loadThumbnails(cells()); // as a user waits for the thumbnails
        tap(R.id.palleteLayout);
        assertGrid(6, palette.length);
        tap(R.id.patternLayout);
        assertGrid(4, textures.length);

        cells().get(2).performClick();
        // A pattern pick stores selection 1 and the texture resource.
        assertEquals(1, EraserController.CURRENT_BGD_SELECTED);
        assertEquals(textures[2], EraserController.CURRENT_ERASER_TEXTURE);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void switchingToThePaletteWhilePatternThumbnailsLoadKeepsTheSwatches() throws InterruptedException {
        EraserController.CURRENT_BGD_SELECTED = 1;
        ImageLoader.getInstance().pause(); // a slow device: the pattern thumbnails are still loading
        openPicker(new Intent(app, MainDialogActivity.class).putExtra("type", -6));
        // The pattern cells are kept so the test can wait for their late loads after the switch.
        List<ImageView> patternCells = cells();
        tap(R.id.palleteLayout);
        ImageLoader.getInstance().resume();
        loadThumbnails(patternCells);
        // Once the late pattern loads finish, the palette cell still shows its colour swatch, not
        // a texture.
        assertCentre(palette[3], cells().get(3));
    }

    /** The grid's data reaches the adapter only on the main thread, and comes back after Home and return. */
    @Test
    public void gridIsFilledOnTheMainThreadAndAgainAfterTheUserReturns() {
        // The task runs on a separate thread but is joined before the executor returns, so the
        // loading is done while the hand-off to the main thread waits for the looper.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        ActivityController<MainDialogActivity> controller = Robolectric.buildActivity(MainDialogActivity.class,
                new Intent(app, MainDialogActivity.class).putExtra("type", PhotoStudio.BACKGROUND)).setup().visible();
        picker = controller.get();
        picker.onWindowFocusChanged(true);
        assertGrid(6, 0); // loaded on the worker, not yet handed to the grid
        idle(1);
        assertGrid(6, palette.length);
        // Home and return: a full stop and restart, after which the grid is filled again.
        controller.pause().stop().restart().resume();
        idle(1);
        assertGrid(6, palette.length);
        assertCentre(palette[3], cells().get(3));
    }

    /** A frame cell bound after its thumbnails were cleared shows the placeholder. */
    @Test
    public void frameCellWithoutItsThumbnailShowsThePlaceholder() {
        EraserController.CURRENT_BGD_SELECTED = 1;
        // A FRAME type opens on the 4-column texture grid.
        openPicker(new Intent(app, MainDialogActivity.class).putExtra("type", PhotoStudio.FRAME));
        assertGrid(4, textures.length);
        // Clearing the thumbnails and then notifying makes every cell rebind without its bitmap.
        picker.adapter.clearBitmapArray();
        picker.adapter.notifyDataSetChanged();
        idle(1);
        // Drawable objects differ, so the placeholder is matched by its constant state.
        assertEquals(picker.getDrawable(R.drawable.no_picture).getConstantState(), cells().get(0).getDrawable().getConstantState());
    }

    @Test
    public void cancelReturnsWithoutAPick() {
        openPicker(new Intent(app, MainDialogActivity.class));
        tap(R.id.cancelButton);
        assertTrue(picker.isFinishing());
        // Cancel finishes without RESULT_OK and leaves the selection at its starting 2.
        assertNotEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(2, EraserController.CURRENT_BGD_SELECTED);
    }
}
