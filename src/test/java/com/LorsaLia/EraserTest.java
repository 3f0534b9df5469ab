/*
 * Drives the background eraser under Robolectric: each test opens BackgroundEraseActivity on a
 * generated disc picture, clicks tool buttons and sends synthetic touch events to the EraserView,
 * then reads the result from the view's working bitmap. The helpers share the activity, the view
 * and the half-width c, which open() refreshes, so every coordinate is in bitmap pixels and (c, c)
 * is the disc centre. setUp first resets the static PhotoStudio and EraserController fields,
 * because they outlive a test and would otherwise carry counters, flags and an old cut-out into
 * the next one.
 */
package com.LorsaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LorsaLia.galleries.BgdEraserGallery;
import com.LorsaLia.galleries.NewGalleryEraserActivity;
import com.LorsaLia.helpers.appHelpers.PhotoStudio;
import com.LorsaLia.helpers.eraser.EraserController;
import com.LorsaLia.helpers.eraser.EraserView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The background eraser (BackgroundEraseActivity with EraserView), opened from BgdEraserGallery:
 * erase and restore strokes, flood and colour fill, undo / redo, width and offset bars, rate prompt, Next.
 * The picture is a red disc on white, fitted to the view (disc centre C, radius about C / 2).
 */
@RunWith(RobolectricTestRunner.class)
public class EraserTest {
    private BackgroundEraseActivity activity;
    private EraserView view;
    private int c;
    private String path;

    @Before
    public void setUp() throws Exception {
        PhotoStudio.resetToDefaults();
        PhotoStudio.counter = 0;
        // The counter starts at zero and countTop is set high, so no rate prompt appears unless a
        // test lowers countTop.
        PhotoStudio.countTop = 1000;
        EraserController.CLICKED_ON_EDIT = EraserController.BACK_FROM_EDIT = false;
        // Cleared so that the first test's check of erasedImage can only see the bitmap its own
        // Next stored.
        EraserController.getMyInstance().erasedImage = null;
        AppTestSupport.setUpDevice(true);
        path = AppTestSupport.makePicture("disc.png", 0).getPath();
    }

    /** BgdEraserGallery's pick opens the eraser; a flood fill and Next hand the cut-out on. */
    @Test
    public void galleryPickThenFloodFillAndNextHandsOnTheCutOut() {
        BgdEraserGallery gallery = Robolectric.buildActivity(BgdEraserGallery.class).setup().get();
        AppTestSupport.idle(1);
        ((RecyclerView) gallery.findViewById(R.id.gridGallery)).getChildAt(0).findViewById(R.id.imgQueue).performClick();
        // The gallery pick only starts an Intent; open() builds the eraser from that same Intent.
        open(AppTestSupport.next(gallery));
        click(R.id.floodFill);
        // (5, 5) is in the white corner outside the disc, so the flood fill clears the white field
        // and has to stop at the red edge.
        tap(5, 5);
        click(R.id.next);

        Bitmap cutOut = EraserController.getMyInstance().erasedImage;
        assertEquals(0, Color.alpha(cutOut.getPixel(5, 5)));
        assertEquals(Color.RED, cutOut.getPixel(c, c));
        assertEquals(NewGalleryEraserActivity.class.getName(), AppTestSupport.next(activity).getComponent().getClassName());
    }

    @Test
    public void floodFillClearsTheTappedFieldAndUndoesRedoes() {
        openPicture();
        click(R.id.floodFill);
        tap(5, 5);
        // pixel() returns the full ARGB int, so 0 is a fully transparent pixel, which is what a
        // cleared pixel reads as.
        assertEquals(0, pixel(5, 5));
        assertEquals(Color.RED, pixel(c, c));
        click(R.id.undo);
        assertEquals(Color.WHITE, pixel(5, 5));
        click(R.id.redo);
        assertEquals(0, pixel(5, 5));
        // A tap on a pixel already transparent spoils the fill: nothing is recorded.
        tap(2, 2 * c - 5);
        // Still a single entry, the first fill, so the one undo below brings back the whole white
        // field.
        assertEquals(1, activity.undoComponents.size());
        click(R.id.undo);
        assertEquals(Color.WHITE, pixel(5, 5));
        assertEquals(Color.RED, pixel(c, c));
    }

    /** A band erased across the disc splits it; the colour fill clears both halves, white stays. */
    @Test
    public void colourFillClearsEveryPixelOfTheColourAndUndoesByKind() {
        openPicture();
        // A horizontal erase along y = c from c/4 to 7c/4. The disc's radius is about c/2, so it
        // spans x from about c/2 to 3c/2, and the stroke crosses it fully, leaving an upper and a
        // lower red half.
        stroke(c / 4, c, 7 * c / 4, c);
        click(R.id.colorFill);
        // c/2 + 10 is just inside the top of the upper half; 3c/2 - 10 is the matching point in
        // the lower half.
        tap(c, c / 2 + 10);
        assertEquals(0, pixel(c, c / 2 + 10));
        assertEquals(0, pixel(c, 3 * c / 2 - 10));
        assertEquals(Color.WHITE, pixel(5, 5));
        // Undo goes back by kind. The first undo reverts only the colour fill, so the lower half
        // returns while the band stays erased. The second undo reverts the stroke.
        click(R.id.undo);
        assertEquals(Color.RED, pixel(c, 3 * c / 2 - 10));
        assertEquals(0, pixel(c, c));
        click(R.id.undo);
        assertEquals(Color.RED, pixel(c, c));
        // Two redos replay the stroke and then the fill, in that order.
        click(R.id.redo);
        click(R.id.redo);
        assertEquals(0, pixel(c, 3 * c / 2 - 10));
        // A flood fill on red clears only the half it touches.
        click(R.id.undo);
        click(R.id.floodFill);
        tap(c, c / 2 + 10);
        assertEquals(0, pixel(c, c / 2 + 10));
        assertEquals(Color.RED, pixel(c, 3 * c / 2 - 10));
    }

    @Test
    public void eraseStrokeClearsABandAndRestorePaintsItBack() {
        openPicture();
        stroke(c / 4, c, 7 * c / 4, c);
        assertEquals(0, pixel(c, c));
        // c/3 lies left of the disc's edge at about c/2 but inside the stroke, so the erase clears
        // white pixels as well as red.
        assertEquals(0, pixel(c / 3, c));
        // 20 pixels below the stroke line is still red, so the band is less than 20 pixels wide on
        // each side at the default width.
        assertEquals(Color.RED, pixel(c, c + 20));
        click(R.id.undo);
        assertEquals(Color.RED, pixel(c, c));
        click(R.id.redo);
        assertEquals(0, pixel(c, c));
        // Switches the brush to restore: the same stroke paints the original pixels back. Where
        // the original was white, the restored pixel is white, not red.
        click(R.id.reverseErase);
        stroke(c / 4, c, 7 * c / 4, c);
        assertEquals(Color.RED, pixel(c, c));
        assertEquals(Color.WHITE, pixel(c / 3, c));
    }

    /** The width bar sets the stroke width; the offset bar moves the brush point above the finger. */
    @Test
    public void widthAndOffsetBarsShapeTheStroke() {
        openPicture();
        ((SeekBar) activity.findViewById(R.id.widthSeekBar)).setProgress(40);
        ((SeekBar) activity.findViewById(R.id.offsetSeekBar)).setProgress(60);
        assertEquals(40, PhotoStudio.CURRENT_BGD_ERASE_STROKE);
        // For offset progress 60, the expected offset is 10 * 4 base pixels scaled by view.scale
        // and truncated to int.
        int offset = (int) (10 * 4 * view.scale);
        assertEquals(offset, view.OFFSET);
        // The finger moves along y = c + offset. With the brush point lifted by the offset, the
        // erased band is centred on y = c.
        stroke(c / 2, c + offset, 3 * c / 2, c + offset);
        // At width 40, pixels 16 above and 16 below the line are cleared but 25 below is not, and
        // the finger's own row stays red.
        assertEquals(0, pixel(c, c + 16));
        assertEquals(0, pixel(c, c - 16));
        assertEquals(Color.RED, pixel(c, c + 25));
        assertEquals(Color.RED, pixel(c, c + offset));
    }

    @Test
    public void everyCountTopToolTapShowsTheRateDialog() {
        openPicture();
        // With countTop at 2, the first two tool taps show nothing and the third shows the prompt
        // and resets the counter to 0.
        PhotoStudio.countTop = 2;
        click(R.id.erase);
        click(R.id.floodFill);
        assertNull(ShadowDialog.getLatestDialog());
        click(R.id.colorFill);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text);
        assertEquals(activity.getString(R.string.rate_dialog_text), text.getText().toString());
        assertEquals(0, PhotoStudio.counter);
    }

    @Test
    public void nextInTheEditFlowReturnsToTheEditorAndBackFinishes() {
        openPicture();
        // Marks the eraser as opened from the editor, which changes where Next goes.
        EraserController.CLICKED_ON_EDIT = true;
        click(R.id.next);
        Intent intent = AppTestSupport.next(activity);
        assertEquals(EditorEraseActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(EraserController.BACK_FROM_EDIT);
        assertFalse(EraserController.CLICKED_ON_EDIT);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void openPicture() {
        // Only the first path slot holds the picture to erase; the second is null.
        open(new Intent().putExtra("all_path", new String[]{path, null}));
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(BackgroundEraseActivity.class, intent).setup().get();
        // The window focus callback is sent by hand before idling, and c is read only after that,
        // from the view's bitmap.
        activity.onWindowFocusChanged(true);
        AppTestSupport.idle(1);
        view = activity.findViewById(R.id.eraserView);
        // Half the bitmap width. It is used as both x and y of the centre, which holds because the
        // test picture is a square disc picture.
        c = view.tmpBitmap.getWidth() / 2;
    }

    private int pixel(int x, int y) {
        // Reads the view's working bitmap directly, in bitmap coordinates.
        return view.tmpBitmap.getPixel(x, y);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void stroke(int x1, int y1, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    private void touch(int action, int x, int y) {
        // Down time, event time and meta state are all 0. The x and y go to the view unchanged, so
        // the tests rely on view and bitmap coordinates lining up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
