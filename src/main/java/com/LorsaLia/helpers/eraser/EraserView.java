/*
 * Holds a mutable working bitmap, tmpBitmap, drawn unscaled at the view's top left, and edits it
 * in place from touches. A drag draws round-capped segments between successive touch points,
 * either clearing pixels or painting back the matching pixels of startBitmap, as the eraser flag
 * chooses. With floodFill or colorFill set, a finger lift instead erases by colour. Each edit
 * first snapshots tmpBitmap onto a bounded undo stack, and undo and redo move snapshots between
 * the two stacks. Callers set tmpBitmap (and startBitmap, for restoring) before touches, and
 * onStop frees every bitmap.
 */
package com.LorsaLia.helpers.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows a working copy of a photo and lets the user erase it with strokes, restore it from the
 * original with strokes, or erase a tapped colour region (flood fill) or colour (colour fill).
 * Every change can be undone and redone through bitmap snapshots.
 */
public class EraserView extends View {
    /**
     * Largest difference allowed in each of red, green and blue for a pixel to count as the tapped
     * colour; alpha is only checked for being non-zero.
     */
    private static final int TOLERANCE = 40;
    /**
     * Snapshots kept per stack; pushing the 21st drops and recycles the oldest, so at most 20
     * steps can be undone.
     */
    private static final int MAX_SNAPSHOTS = 20;

    /**
     * floodFill and colorFill make a lift erase by colour instead of drawing, with floodFill
     * winning when both are set; eraser picks the restoring paint over the clearing one.
     */
    public boolean enableDrawCircles = true, floodFill, colorFill, eraser, drawAll;
    public Bitmap tmpBitmap, bmpForCanvas, startBitmap, colorFlood;
    public Canvas c;
    /**
     * Subtracted from the touch y before drawing, so the brush and its circle sit that far above
     * the finger; the colour fills use the raw touch position.
     */
    public int OFFSET = 0;
    public float scale;

    private EraseInterface mInterface;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Canvas strokeCanvas;
    /**
     * Brush diameter in pixels, 20 unless set; lastX and lastY hold the end of the previous
     * segment in bitmap coordinates.
     */
    private float width = 20, lastX, lastY, touchX, touchY;
    private boolean touching;
    /**
     * Snapshots here belong to the view and are recycled when dropped or cleared.
     */
    private final ArrayList<Bitmap> undoStack = new ArrayList<>(), redoStack = new ArrayList<>();

    public EraserView(Context context) {
        this(context, null);
    }

    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scale = getResources().getDisplayMetrics().density;

        setupStrokePaint(erasePaint);
        // CLEAR makes covered pixels fully transparent, whatever the paint's colour.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setupStrokePaint(restorePaint);
        // SRC replaces pixels with the shader's output, transparent or not; the shader is attached
        // per stroke in onTouchEvent.
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * scale);
        circlePaint.setColor(Color.RED);
    }

    private void setupStrokePaint(Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
    }

    public void setMyInstance(EraseInterface i) {
        mInterface = i;
    }

    /** Strokes erase the working bitmap. */
    public void setDraw() {
        eraser = false;
    }

    /** Strokes restore the original pixels from startBitmap. */
    public void setErase() {
        eraser = true;
    }

    public void setScratchWidth(float width) {
        // Widths under 1 become 1, e.g. 0.3 gives 1; both paints change, so the next segment
        // already uses it.
        this.width = Math.max(1, width);
        erasePaint.setStrokeWidth(this.width);
        restorePaint.setStrokeWidth(this.width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tmpBitmap == null) return;
        canvas.drawBitmap(tmpBitmap, 0, 0, null);
        if (enableDrawCircles && touching) {
            // The radius is half the stroke width, so the circle outlines what the brush covers,
            // at the same shifted y as the stroke.
            canvas.drawCircle(touchX, touchY - OFFSET, width / 2, circlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tmpBitmap == null) return true;
        float x = event.getX(), y = event.getY();

        if (floodFill || colorFill) {
            // A fill runs once per tap, on the lift; spoil is true when fill changed nothing (a
            // tap outside the bitmap or on a transparent pixel).
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                boolean spoil = !fill((int) x, (int) y, floodFill);
                if (mInterface != null) {
                    if (floodFill) mInterface.successFlood(spoil);
                    else mInterface.successColorFill(spoil);
                }
            }
            return true;
        }

        touchX = x;
        touchY = y;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mInterface != null) mInterface.touchStart(x, y);
                // Snapshot before the first segment, so one undo reverts the whole stroke.
                saveForUndo();
                touching = true;
                // The canvas draws into tmpBitmap itself, so that bitmap must be mutable.
                strokeCanvas = new Canvas(tmpBitmap);
                if (eraser) {
                    // A new shader per stroke picks up the current startBitmap; it starts at the
                    // canvas origin, so each restored pixel comes from the same coordinates in
                    // startBitmap, and CLAMP repeats its edge pixels beyond its size.
                    restorePaint.setShader(new BitmapShader(startBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                }
                lastX = x;
                lastY = y - OFFSET;
                drawSegment(lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only each event's latest position is used, so a stroke is straight pieces
                // between events; moves with no stroke in progress are ignored.
                if (touching) drawSegment(x, y - OFFSET);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touching) {
                    drawSegment(x, y - OFFSET);
                    touching = false;
                    strokeCanvas = null;
                    if (mInterface != null) mInterface.touchUp();
                }
                break;
        }
        invalidate();
        return true;
    }

    /** Draws the stroke from the last brush point to (x, y); round caps keep the pieces joined. */
    private void drawSegment(float x, float y) {
        path.reset();
        path.moveTo(lastX, lastY);
        path.lineTo(x, y);
        strokeCanvas.drawPath(path, eraser ? restorePaint : erasePaint);
        lastX = x;
        lastY = y;
    }

    /**
     * Erases the pixels close in colour to the one at (x, y): only the 4-connected region around
     * it when connected is set, else all of them. Returns false when nothing changed.
     */
    private boolean fill(int x, int y, boolean connected) {
        int w = tmpBitmap.getWidth(), h = tmpBitmap.getHeight();
        if (x < 0 || y < 0 || x >= w || y >= h) return false;
        int[] pixels = new int[w * h];
        tmpBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Row-major index: in a 100-wide bitmap, (5, 2) is 2 * 100 + 5 = 205.
        int seed = pixels[y * w + x];
        // A transparent seed has nothing to erase, and isClose would match nothing.
        if (Color.alpha(seed) == 0) return false;

        if (connected) {
            // Each pixel is cleared when pushed, so it is pushed at most once.
            int[] stack = new int[w * h];
            int top = 0;
            stack[top++] = y * w + x;
            pixels[y * w + x] = 0;
            while (top > 0) {
                int i = stack[--top];
                // Back from index to column and row (205 gives 5 and 2); the px and py checks keep
                // a neighbour step from wrapping onto another row.
                int px = i % w, py = i / w;
                if (px > 0 && isClose(pixels[i - 1], seed)) { pixels[i - 1] = 0; stack[top++] = i - 1; }
                if (px < w - 1 && isClose(pixels[i + 1], seed)) { pixels[i + 1] = 0; stack[top++] = i + 1; }
                if (py > 0 && isClose(pixels[i - w], seed)) { pixels[i - w] = 0; stack[top++] = i - w; }
                if (py < h - 1 && isClose(pixels[i + w], seed)) { pixels[i + w] = 0; stack[top++] = i + w; }
            }
        } else {
            // Clears every close pixel anywhere; the seed matches itself, so at least one pixel
            // changes.
            for (int i = 0; i < pixels.length; i++) {
                if (isClose(pixels[i], seed)) pixels[i] = 0;
            }
        }

        // The fill was computed on the separate pixels array, so this snapshot still holds the
        // state before it is written back.
        saveForUndo();
        tmpBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        invalidate();
        return true;
    }

    private boolean isClose(int color, int seed) {
        // A seed of (200, 100, 50) matches (235, 70, 90), differences 35, 30 and 40, but not (241,
        // 100, 50); cleared pixels never match, which keeps the flood fill from revisiting them.
        return Color.alpha(color) != 0
                && Math.abs(Color.red(color) - Color.red(seed)) <= TOLERANCE
                && Math.abs(Color.green(color) - Color.green(seed)) <= TOLERANCE
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= TOLERANCE;
    }

    public void onClickUndo() {
        undo();
    }

    public void onClickRedo() {
        redo();
    }

    /**
     * The fill variants share the stroke stacks, so each entry point steps over the latest action
     * of any kind.
     */
    public void requestUndoFloodFill() {
        undo();
    }

    public void requestRedoFloodFill() {
        redo();
    }

    public void requestUndoColorFill() {
        undo();
    }

    public void requestRedoColorFill() {
        redo();
    }

    /** Snapshots tmpBitmap before a new action; a new action drops the redo history. */
    private void saveForUndo() {
        push(undoStack, tmpBitmap.copy(tmpBitmap.getConfig(), false));
        // A new action drops and frees the redo history.
        clear(redoStack);
    }

    private void undo() {
        if (tmpBitmap == null || undoStack.isEmpty()) return;
        // The current pixels go to redo first, so redo can return to them.
        push(redoStack, tmpBitmap.copy(tmpBitmap.getConfig(), false));
        restore(undoStack.remove(undoStack.size() - 1));
    }

    private void redo() {
        if (tmpBitmap == null || redoStack.isEmpty()) return;
        push(undoStack, tmpBitmap.copy(tmpBitmap.getConfig(), false));
        restore(redoStack.remove(redoStack.size() - 1));
    }

    private void push(ArrayList<Bitmap> stack, Bitmap bitmap) {
        stack.add(bitmap);
        if (stack.size() > MAX_SNAPSHOTS) stack.remove(0).recycle();
    }

    /** Copies the snapshot's pixels into tmpBitmap, then frees the snapshot. */
    private void restore(Bitmap snapshot) {
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // SRC copies transparent pixels too; the default blending would keep the present pixels
        // under erased areas.
        new Canvas(tmpBitmap).drawBitmap(snapshot, 0, 0, paint);
        snapshot.recycle();
        invalidate();
    }

    private void clear(ArrayList<Bitmap> stack) {
        for (Bitmap b : stack) b.recycle();
        stack.clear();
    }

    public void onStop() {
        clear(undoStack);
        clear(redoStack);
        // The view frees the bitmaps put in its public fields; afterwards onDraw and onTouchEvent
        // do nothing.
        if (tmpBitmap != null) tmpBitmap.recycle();
        if (bmpForCanvas != null) bmpForCanvas.recycle();
        if (colorFlood != null) colorFlood.recycle();
        if (startBitmap != null) startBitmap.recycle();
        tmpBitmap = bmpForCanvas = colorFlood = startBitmap = null;
        c = null;
        strokeCanvas = null;
        // The shader holds startBitmap, which was just recycled.
        restorePaint.setShader(null);
    }

    public interface EraseInterface {
        /**
         * Called at each stroke start with the raw touch position, before OFFSET.
         */
        void touchStart(float x, float y);

        void touchUp();

        /**
         * spoil is true when the tap erased nothing.
         */
        void successFlood(boolean spoil);

        void successColorFill(boolean spoil);
    }
}
