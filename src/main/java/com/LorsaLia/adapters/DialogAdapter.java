/*
 * Fills a dialog's grid with option thumbnails plus a native ad row, choosing for each item how
 * its cell is drawn and whether it gets a check mark. Cell size comes from the screen width
 * divided by CustomDialog.numOfColumns, and the layout params built in the constructor are shared
 * by every item holder. A bind takes one of three routes: a solid color clipped by the thumb_mask
 * drawable, a prepared bitmap from bitmapArray at the item's data index, or a drawable loaded
 * through ImageLoader and masked on arrival. Selection is read from static PhotoStudio fields, and
 * taps go to the CustomDialogInterface.
 */
package com.LorsaLia.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.LorsaLia.R;
import com.LorsaLia.customComponents.CustomDialog;
import com.LorsaLia.customComponents.CustomGridInfo;
import com.LorsaLia.helpers.ImageHelper;
import com.LorsaLia.helpers.appHelpers.PhotoStudio;
import com.google.android.gms.ads.formats.NativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class DialogAdapter extends NativeAdapter {
    /**
     * Indexed like data, not like adapter positions; a bind reads the entry at the item's data
     * index and shows the placeholder when that entry is absent, null or recycled.
     */
    public ArrayList<Bitmap> bitmapArray;
    int widthPixels;
public boolean isPalleteSelected;
    public int myType;

    FrameLayout.LayoutParams params;
    protected RelativeLayout.LayoutParams paramsRelative;
    Context mContext;
    /**
     * Recycles every non-null bitmap before emptying the list, so none of them may still be on
     * screen; until the list is refilled, FILTER, FRAME and FRAME2 cells fall back to the
     * placeholder.
     */
    public void clearBitmapArray() {
        if (bitmapArray != null) {
            for (int i = 0; i < bitmapArray.size(); i++) {
                if (bitmapArray.get(i) != null) {
                    bitmapArray.get(i).recycle();
                }
            }
            bitmapArray.clear();

        }
    }

    public DialogAdapter(Context context, int type, boolean isPalleteSelected, ArrayList<NativeAd> nativeAds, CustomDialogInterface customDialogInterface) {
        super(context,nativeAds);
        mContext = context;
        myInstance = customDialogInterface;
        myType = type;
        this.isPalleteSelected=isPalleteSelected;
bitmapArray = new ArrayList<>();

        // Example: a 1080-pixel-wide screen with 4 columns gives 1080 / 4 = 270, times 0.92 =
        // 248.4, truncated to a 248-pixel square cell.
        widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
        width = (int) ((widthPixels / CustomDialog.numOfColumns) * .92f);
        params = new FrameLayout.LayoutParams(width, width);
        paramsRelative = new RelativeLayout.LayoutParams(width, width);
        // Centers the image views inside the cell root, which is a RelativeLayout.
        paramsRelative.addRule(RelativeLayout.CENTER_IN_PARENT);
        // data is still the empty list from its field initializer at this point, so the count
        // starts at 0 until setData is called.
        numOfElements = data.size();
        // Two full rows plus one: with 4 columns this is 9.
        elementsToNative = CustomDialog.numOfColumns * 2 + 1;
        setImageNativeParams();
    }

    /**
     * Replaces the contents of the existing list instead of assigning a new one, then recomputes
     * the element count and elementsToNative before calling getItemsTypes.
     */
    public void setData(ArrayList<CustomGridInfo> data) {
        this.data.clear();
        this.data.addAll(data);
        numOfElements = this.data.size();
        elementsToNative = CustomDialog.numOfColumns * 2 + 1;
        getItemsTypes();
    }

    @Override
    public UniversalHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any view type other than ELEMENT is the native ad row.
        if (viewType == ELEMENT) {
            // COLOR, BACKGROUND and DRAW_COLOR lists use the text-color cell layout; FRAME2 uses
            // it only while isPalleteSelected is true and otherwise gets item_dialog, like every
            // other type.
            if (myType == PhotoStudio.COLOR || myType == PhotoStudio.BACKGROUND || myType == PhotoStudio.DRAW_COLOR ||myType == PhotoStudio.FRAME2){
                if (myType == PhotoStudio.FRAME2 && !isPalleteSelected) {
                    return new DialogAdapter.ViewHolder(mInflater.inflate(R.layout.item_dialog, viewGroup, false));
                }
                else  {
                    return new DialogAdapter.ViewHolder(mInflater.inflate(R.layout.item_dialog_text_color, viewGroup, false));
                }
            }
            else {
                return new DialogAdapter.ViewHolder(mInflater.inflate(R.layout.item_dialog, viewGroup, false));
            }

        } else {
            // The ad row is given a minimum width equal to a full row of cells.
            View v = mInflater.inflate(R.layout.native_item_dialog, viewGroup, false);
            v.setMinimumWidth(width * CustomDialog.numOfColumns);
            return new NativeAdapter.NativeHolder(v);
        }
    }


    /**
     * Compares the view's width with the cell width computed from widthPixels; on a mismatch it
     * rewrites the shared params objects, which resizes every holder that was given them, then
     * applies them to the root and to each child. v must be a ViewGroup for the child loop.
     */
    private void checkLayoutParams(View v) {

        int w = (int) ((widthPixels / CustomDialog.numOfColumns) * .92f);
        if (w != v.getLayoutParams().width) {
            width = w;
            params.width = width;
            params.height = width;
            paramsRelative.width = width;
            paramsRelative.height = width;
            v.setLayoutParams(params);
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ((ViewGroup) v).getChildAt(i).setLayoutParams(paramsRelative);
            }
        }
    }

    @Override
    public void onBindViewHolder(UniversalHolder holder, int position) {
        // The holder maps the adapter position to a data index itself.
        holder.setData(position);
    }


    /**
     * One grid cell: root is the RelativeLayout, imgQueue shows the thumbnail and imgCheckDialog
     * is the selection mark.
     */
    public class ViewHolder extends UniversalHolder {

        private ImageView imgQueue;
        private RelativeLayout root;
        private ImageView imgCheckDialog;


        public ViewHolder(View v) {
            super(v);
            root = (RelativeLayout) v;
            imgQueue = v.findViewById(R.id.imgQueue);
            imgCheckDialog = v.findViewById(R.id.imgCheckDialog);
            // These are the shared params objects, so a later resize in checkLayoutParams reaches
            // this holder too.
            root.setLayoutParams(params);
            imgQueue.setLayoutParams(paramsRelative);
            imgCheckDialog.setLayoutParams(paramsRelative);
        }

        @Override
        public void setData(final int position) {

            int backgroundPos = position;

            // positions after the native ad slot are shifted by one
            if (nativeAds != null && nativeAds.size() > 0) {
                // Trace with 4 columns: elementsToNative is 9, so positions 0 to 8 read data 0 to
                // 8 and position 9 reads data 8; with no native ads no shift is applied.
                if (position > elementsToNative - 1) {
                    backgroundPos = position - 1;

                }
            }
            checkLayoutParams(root);
            // Holders are reused, so each bind first resets to the placeholder and hides the mark;
            // the branches below set them again only when they apply.
            imgQueue.setImageResource(mContext.getResources().getIdentifier("no_picture", "drawable", mContext.getPackageName()));
            imgCheckDialog.setVisibility(View.INVISIBLE);
            final int type = data.get(backgroundPos).type;
            // Solid color cell: the mask is drawn first and the color image is then drawn with
            // SRC_IN, so the color keeps only the mask's opaque pixels.
            if (data.get(backgroundPos).type == PhotoStudio.COLOR) {

                mask = ImageHelper.decodeSampledBitmapFromResource(mContext.getResources(),
                        mContext.getResources().getIdentifier("thumb_mask", "drawable", mContext.getPackageName()), width, width);
                image = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
                image.eraseColor(data.get(backgroundPos).color);
                pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(pomBM);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(false);
                Matrix postMatrix = new Matrix();
                canvas.drawBitmap(mask, postMatrix, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(image.copy(image.getConfig(), true), postMatrix, paint);
                // The view gets a copy because pomBM is recycled a few lines below.
                imgQueue.setImageBitmap(pomBM.copy(pomBM.getConfig(), true));
                // Only BACKGROUND and DRAW_COLOR lists compare with a current color, and a current
                // value of zero marks no cell.
                if(myType == PhotoStudio.BACKGROUND){
                    if (PhotoStudio.CURRENT_BACKGROUND != 0)
                        if (PhotoStudio.CURRENT_BACKGROUND == data.get(backgroundPos).color)
                            imgCheckDialog.setVisibility(View.VISIBLE);

                } else if (myType==PhotoStudio.DRAW_COLOR){
                if(PhotoStudio.SELECTED_DRAW_COLOR!=0){
                    if(PhotoStudio.SELECTED_DRAW_COLOR==data.get(backgroundPos).color){
                        imgCheckDialog.setVisibility(View.VISIBLE);
                    }

                }
            }
                // Frees the temporary bitmaps and clears the shared fields right after each color
                // bind.
                if (mask != null) {
                    mask.recycle();
                    mask = null;
                }
                if (pomBM != null) {
                    pomBM.recycle();
                    pomBM = null;
                }
                image.recycle();
                image = null;
            } else if (data.get(backgroundPos).type == PhotoStudio.FILTER || data.get(backgroundPos).type == PhotoStudio.FRAME ||  myType == PhotoStudio.FRAME2) {
                // A missing, null or recycled entry for this data index shows the placeholder
                // instead.
                if (backgroundPos < bitmapArray.size() && bitmapArray.get(backgroundPos) != null && !bitmapArray.get(backgroundPos).isRecycled()) {
                    imgQueue.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imgQueue.setImageDrawable(null);
                    imgQueue.setImageBitmap(bitmapArray.get(backgroundPos));

                    // This branch runs for every item of a FRAME2 list whatever its type; FILTER
                    // marks the cell at filterPosition, FRAME matches the current frame resource,
                    // and when that resource is -1 the first frame entry is marked.
                    if (data.get(backgroundPos).type == PhotoStudio.FILTER && filterPosition == backgroundPos) {
                        imgCheckDialog.setVisibility(View.VISIBLE);
                    } else if (data.get(backgroundPos).type == PhotoStudio.FRAME && PhotoStudio.CURRENT_FRAME_RESOURCE == data.get(backgroundPos).resource) {
                        imgCheckDialog.setVisibility(View.VISIBLE);
                    } else if (data.get(backgroundPos).type == PhotoStudio.FRAME && backgroundPos == 0 && PhotoStudio.CURRENT_FRAME_RESOURCE == -1) {
                        imgCheckDialog.setVisibility(View.VISIBLE);
                    } else if (data.get(backgroundPos).type == PhotoStudio.FRAME2) {
                        // FRAME2 items compare colors in palette mode and texture resources
                        // otherwise, and each only marks a cell when IS_TEXTURE_SELECT agrees with
                        // that mode.
                        if (isPalleteSelected){
                            if(!PhotoStudio.IS_TEXTURE_SELECT){
                                if(data.get(backgroundPos).color==PhotoStudio.CURRENT_FRAME2_COLOR){
                                    imgCheckDialog.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        else {
                            if(PhotoStudio.IS_TEXTURE_SELECT){
                                if(data.get(backgroundPos).resource==PhotoStudio.CURRENT_FRAME2_TEXTURE_RESOURCE){
                                    imgCheckDialog.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    }
                } else {
                    imgQueue.setImageResource(mContext.getResources().getIdentifier("no_picture", "drawable",
                            mContext.getPackageName()));
                }
            } else {
                // The resource is captured here because the callback runs after the load, when the
                // list may already hold the other tab's items.
                final int resource = data.get(backgroundPos).resource;
                ImageLoader.getInstance().displayImage(Uri.parse("drawable://" + data.get(backgroundPos).resource).toString(), imgQueue, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        imgQueue.setImageResource(mContext.getResources().getIdentifier("no_picture", "drawable", mContext.getPackageName()));
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        try {
                            // The mask and working bitmap go into the shared fields and are
                            // recycled and cleared at the end of this callback.
                            mask = ImageHelper.decodeSampledBitmapFromResource(mContext.getResources(),
                                    mContext.getResources().getIdentifier("thumb_mask", "drawable", mContext.getPackageName()), width, width);
                            pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
                            Canvas canvas = new Canvas(pomBM);
                            canvas.drawColor(Color.TRANSPARENT);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setFilterBitmap(true);
                            paint.setDither(true);
                            Matrix postMatrix = new Matrix();
                            // ADD and EDIT lists skip the mask and later draw the image with a
                            // plain paint, so their thumbnails are not clipped; other lists draw
                            // the mask first and clip the image to it with SRC_IN.
                            if(myType!=PhotoStudio.ADD && myType!=PhotoStudio.EDIT) {
                                canvas.drawBitmap(mask, postMatrix, new Paint(Paint.DITHER_FLAG));
                            }

                            Bitmap b = null;
                            Matrix M = new Matrix();
                            // fit the bitmap inside the mask and center it
                            if (bitmap != null) {
                                // Both scales divide by the longer side, so the aspect ratio is
                                // kept and the image fits the mask. Example: a 248-pixel mask and
                                // a 400×200 bitmap give sX = sY = 0.62, dX = 0 and dY = 124 - 100
                                // × 0.62 = 62, centering the 124-pixel-high result; a 200×400
                                // bitmap gives dX = 62 and dY = 0.
                                float sX = (float) mask.getWidth() / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());// scale X relative to view bounds
                                float sY = (float) mask.getHeight() / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
                                M.postScale(sX, sY); // Scale Bitmap

                                float dX, dY;
                                dX = bitmap.getWidth() > bitmap.getHeight() ? 0.0F
                                        : mask.getWidth() / 2 - bitmap.getWidth() / 2 * sX;
                                dY = bitmap.getWidth() >= bitmap.getHeight()
                                        ? mask.getHeight() / 2 - bitmap.getHeight() / 2 * sY : 0.0F;
                                M.postTranslate(dX, dY);

                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                if(myType==PhotoStudio.ADD || myType==PhotoStudio.EDIT){
                                    // The loaded bitmap supplies only its size: the resource is
                                    // decoded again from the captured id and scaled to those
                                    // dimensions before M is applied.
                                    b = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), resource), bitmap.getWidth(), bitmap.getHeight(), false);
                                    canvas.drawBitmap(b, M, new Paint(Paint.DITHER_FLAG));
                                }
                                else {
                                     b = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), resource), bitmap.getWidth(), bitmap.getHeight(), false);

                                    canvas.drawBitmap(b, M, paint);
                                }


                                // Shown as a copy so pomBM can be recycled straight after; when
                                // bitmap is null nothing is drawn into the view here.
                                imgQueue.setImageBitmap(pomBM.copy(pomBM.getConfig(), true));
                                pomBM.recycle();
                                pomBM = null;
                            }
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            if (b != null) {
                                b.recycle();
                            }
                            if (mask != null) {
                                mask.recycle();
                                mask = null;
                            }
                        }
                        catch (IndexOutOfBoundsException e){
                            // An IndexOutOfBoundsException during the redraw is reported with a
                            // toast instead of propagating out of the callback.
                            Toast.makeText(mContext,"Something went wrong, please try again",Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
            // The tag carries the data index, not the adapter position, so the click handler reads
            // the item this cell was last bound to.
            imgQueue.setTag(backgroundPos);
            imgQueue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks the item up in data at click time, so a setData call after binding
                    // changes which item is passed.
                    myInstance.onClick(data.get((Integer) view.getTag()), (Integer) view.getTag());
                }
            });
            // The remaining types compare each item with its PhotoStudio current value: EDIT and
            // BLENDER_CHOSE by resourceName, ASPECT by value, MIRROR_CHOSE and PIP_CHOSE by
            // redniBroj.
            if (data.get(backgroundPos).type==PhotoStudio.EDIT){
                if (PhotoStudio.CURRENT_STICKER.equals(data.get(backgroundPos).resourceName)) {
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            } else if (data.get(backgroundPos).type==PhotoStudio.ASPECT) {
                if (PhotoStudio.CURRENT_ASPECT.equals(data.get(backgroundPos).value)) {
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            } else if (data.get(backgroundPos).type==PhotoStudio.BLENDER_CHOSE) {
                if (PhotoStudio.CURRENT_BLENDER.equals(data.get(backgroundPos).resourceName)) {
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            } else if (data.get(backgroundPos).type==PhotoStudio.MIRROR_CHOSE){
                if(PhotoStudio.CURRENT_MIRROR==data.get(backgroundPos).redniBroj){
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            }else if(data.get(backgroundPos).type==PhotoStudio.PIP_CHOSE){
                if(PhotoStudio.CURRENT_PIP==data.get(backgroundPos).redniBroj){
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            } else if(data.get(backgroundPos).type==PhotoStudio.BRUSH || data.get(backgroundPos).type==PhotoStudio.SPLASH_DRAW){
                // The item's value string is parsed as a float and compared exactly with the
                // current brush stroke.
                if(PhotoStudio.CURRENT_BRUSH_STROKE==Float.valueOf(data.get(backgroundPos).value)){
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            }else if (data.get(backgroundPos).type==PhotoStudio.ERASE || data.get(backgroundPos).type==PhotoStudio.SPLASH_ERASE){
                if(PhotoStudio.CURRENT_ERASE_STROKE==Float.valueOf(data.get(backgroundPos).value)){
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Receives the tapped item and its data index; the returned boolean is not used here.
     */
    public interface CustomDialogInterface {
        public boolean onClick(CustomGridInfo ci, int passedPosition);
    }

    /**
     * Set once in the constructor and called from every cell's click listener.
     */
    CustomDialogInterface myInstance;
    public ArrayList<CustomGridInfo> data = new ArrayList<CustomGridInfo>();

    /**
     * Working bitmaps shared by every holder and load callback rather than kept per cell; a
     * finished draw recycles them and clears the fields.
     */
    Bitmap image, mask, pomBM;
    /**
     * -1 matches no data index, so no filter cell is marked until a caller sets this.
     */
    public int filterPosition = -1;

}
