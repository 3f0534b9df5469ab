/*
 * Opens EditorEraseActivity with its static editing state reset, works its text panel through
 * clicks and checks both the widgets and the bitmap in pictureView. Helpers reach swatches and
 * font rows as laid-out children, so one position indexes the palette, the swatch list and the
 * font list alike. A picture is judged by counting sampled pixels of one colour. The bitmap handed
 * on when Done starts FinishAndSaveActivity must equal the shown one.
 */
package com.LorsaLia;

import static com.LorsaLia.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.LorsaLia.helpers.appHelpers.PhotoStudio;
import com.LorsaLia.helpers.eraser.EraserController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The text on the picture: the editor's text panel (text, font list, colour and outline swatches). */
@RunWith(RobolectricTestRunner.class)
public class TextTest {
    /**
     * Indices below point into both this array and the swatch list. The outline checks compare
     * with Color.BLACK, so entry 1 must be opaque black.
     */
    private final int[] palette = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.palette);
    private static final int RED = 3, BLACK = 1, GREY = 2, PINK = 4;
    private EditorEraseActivity editor;

    @Before
    public void reset() {
        PhotoStudio.resetToDefaults();
        EditorActivity.outlineSettings = false;
        EraserController.CLICKED_ON_EDIT = EraserController.BACK_FROM_EDIT = false;
        EraserController.CURRENT_BGD_SELECTED = 0;
        EraserController.CURRENT_BACKGROUND = Color.WHITE;
        EraserController.getMyInstance().erasedImage = null; // a plain white 1024x1024 picture
        // Runs after the statics are reset, so the device starts from defaults.
        AppTestSupport.setUpDevice(true);
    }

    private void openTextPanel() {
        // visible() lays the views out; without it the RecyclerView and ListView would have no
        // children for getChildAt.
        editor = Robolectric.buildActivity(EditorEraseActivity.class).setup().visible().get();
        editor.findViewById(R.id.buttonText).performClick();
        idle(1);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        idle(1);
    }

    private View swatch(int pos) {
        // getChildAt counts visible children, which equal adapter positions only while the list is
        // not scrolled.
        return ((RecyclerView) editor.findViewById(R.id.textColorList)).getChildAt(pos);
    }

    private void tapSwatch(int pos) {
        swatch(pos).findViewById(R.id.imgQueue).performClick();
        idle(1);
    }

    private boolean marked(int pos) {
        return swatch(pos).findViewById(R.id.imgCheckDialog).getVisibility() == View.VISIBLE;
    }

    private View row(int pos) {
        return ((ListView) editor.findViewById(R.id.fontList)).getChildAt(pos);
    }

    private void tapFont(int pos) {
        ((ListView) editor.findViewById(R.id.fontList)).performItemClick(row(pos), pos, pos);
        idle(1);
    }

    private int rowBackground(int pos) {
        return ((ColorDrawable) row(pos).getBackground()).getColor();
    }

    private int fontColour(int pos) {
        return ((TextView) row(pos).findViewById(R.id.fontTextView)).getCurrentTextColor();
    }

    private Bitmap picture() {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.pictureView)).getDrawable()).getBitmap();
    }

    /**
     * Samples every second pixel in both directions, a quarter of the picture. For the white
     * 1024x1024 picture that is 512 x 512 = 262144 samples, so every threshold here counts
     * samples, not pixels.
     */
    private static int count(Bitmap b, int colour) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y += 2)
            for (int x = 0; x < b.getWidth(); x += 2)
                if (b.getPixel(x, y) == colour) n++;
        return n;
    }

    @Test
    public void outlinedRedTextGoesOnThePictureAndOnToTheFinishScreen() {
        openTextPanel();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.textPanel).getVisibility());
        ((EditText) editor.findViewById(R.id.textInput)).setText("Hello\nWorld");
        idle(1);
        // Each font row previews only the first line of the input, so "Hello\nWorld" shows "Hello"
        // in rows 0 to 2.
        for (int i = 0; i < 3; i++) assertEquals("Hello", ((TextView) row(i).findViewById(R.id.fontTextView)).getText().toString());
        tapFont(1);
        assertEquals("serif", PhotoStudio.CURRENT_FONT);
        assertEquals(editor.getResources().getColor(R.color.font_selected_bg), rowBackground(1));

        // The text colour is chosen before the outline switch; after the switch, a swatch tap sets
        // the outline colour instead.
        tapSwatch(RED);
        click(R.id.outlineSwitch);
        tapSwatch(BLACK);
        click(R.id.textOk);
        assertEquals(View.GONE, editor.findViewById(R.id.textPanel).getVisibility());
        Bitmap shown = picture();
        assertTrue(count(shown, palette[RED]) > 200);
        assertTrue(count(shown, Color.BLACK) > 100);

        click(R.id.buttonDone);
        assertEquals(FinishAndSaveActivity.class.getName(), AppTestSupport.next(editor).getComponent().getClassName());
        // The finish screen must get exactly the composed picture that was shown.
        assertTrue(PhotoStudio.finishBitmap.sameAs(shown));
    }

    @Test
    public void okWithAnEmptyTextLeavesThePictureWhite() {
        openTextPanel();
        EditText input = editor.findViewById(R.id.textInput);
        input.setText("Hi");
        click(R.id.textOk);
        // Before "Hi" gets a colour, it is drawn in black, the default after the reset.
        assertTrue(count(picture(), Color.BLACK) > 100);
        editor.findViewById(R.id.buttonText).performClick();
        input.setText("\n"); // Enter in an empty field: the font rows show an empty first line
        idle(1);
        assertEquals("", ((TextView) row(0).findViewById(R.id.fontTextView)).getText().toString());
        input.setText(" ");
        click(R.id.textOk);
        // Every sample is white, so whitespace-only text counts as empty and the earlier "Hi" is
        // removed, not kept.
        assertEquals(512 * 512, count(picture(), Color.WHITE));
    }

    @Test
    public void swatchesMarkAndSetTheTextOrTheOutlineColour() {
        // Set before opening, so the panel must mark these colours when it first appears.
        PhotoStudio.CURRENT_TEXT_COLOR = palette[PINK];
        PhotoStudio.CURRENT_OUTLINE_COLOR = palette[GREY];
        openTextPanel();
        assertTrue(marked(PINK));
        assertFalse(marked(GREY));
        tapSwatch(RED);
        assertTrue(marked(RED));
        assertFalse(marked(PINK));
        assertEquals(palette[RED], PhotoStudio.CURRENT_TEXT_COLOR);

        click(R.id.outlineSwitch);
        assertTrue(EditorActivity.outlineSettings);
        // Switching to outline moves the mark from the text colour to the current outline colour.
        assertTrue(marked(GREY));
        assertFalse(marked(RED));
        tapSwatch(BLACK);
        assertEquals(Color.BLACK, PhotoStudio.CURRENT_OUTLINE_COLOR);
        // An outline tap must leave the text colour unchanged.
        assertEquals(palette[RED], PhotoStudio.CURRENT_TEXT_COLOR);
    }

    @Test
    public void fontListHighlightsOnlyTheCurrentFont() {
        // Row 2 holds monospace, just as row 1 holds serif in the first test.
        PhotoStudio.CURRENT_FONT = "monospace";
        openTextPanel();
        int selectedBg = editor.getResources().getColor(R.color.font_selected_bg);
        assertEquals(selectedBg, rowBackground(2));
        assertEquals(Color.TRANSPARENT, rowBackground(0));
        tapFont(0);
        assertEquals(selectedBg, rowBackground(0));
        assertEquals(Color.TRANSPARENT, rowBackground(2));
        // The font's text colour changes with the selection too, not only the row background.
        assertEquals(editor.getResources().getColor(R.color.font_selected), fontColour(0));
        assertEquals(editor.getResources().getColor(R.color.font_unselected), fontColour(2));
    }
}
