/*
 * Shows a grid of color swatches and keeps one swatch marked as selected. Each swatch is drawn as
 * the thumb_mask shape filled with its color. The constructor marks the entry matching the current
 * outline or text color, chosen by EditorActivity.outlineSettings, and records it in lastPosition.
 * A click asks CustomDialogInterface whether to accept the color. Only on true does it move the
 * mark, rebind both rows and store the color back into PhotoStudio.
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
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LorsaLia.EditorActivity;
import com.LorsaLia.R;
import com.LorsaLia.customComponents.CustomGridInfo;
import com.LorsaLia.helpers.appHelpers.PhotoStudio;

import java.util.ArrayList;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ViewHolder>{
    /**
     * This is a new list, but it holds the same CustomGridInfo references that were passed in.
     * Changes to isSeleted therefore show in the caller's list too.
     */
    ArrayList<CustomGridInfo> data;
    LayoutInflater inflater;
    Context context;
    /**
     * Index of the row marked last. It stays 0 if no color matched in the constructor.
     */
    private int lastPosition;
    CustomDialogInterface mInterface;
    public TextColorAdapter(Context ctx, ArrayList<CustomGridInfo> list,CustomDialogInterface d){
        context = ctx;
        data = new ArrayList<>();
        data.addAll(list);
        inflater = LayoutInflater.from(context);
        mInterface = d;

        // The same matching runs against the outline color or the text color. A current color of 0
        // skips matching and leaves every isSeleted as it was passed in. If several entries share
        // the color, all are marked and lastPosition ends at the last one.
        if (EditorActivity.outlineSettings){
            for (int i = 0; i < data.size(); i++) {
                CustomGridInfo info = data.get(i);
                if (PhotoStudio.CURRENT_OUTLINE_COLOR != 0){
                    if (PhotoStudio.CURRENT_OUTLINE_COLOR == info.color){
                        info.isSeleted = true;
                        lastPosition = i;
                    }
                    else{
                        info.isSeleted = false;
                    }
                }
            }
        }
        else{
            for (int i = 0; i < data.size(); i++) {
                CustomGridInfo info = data.get(i);
                if (PhotoStudio.CURRENT_TEXT_COLOR != 0){
                    if (PhotoStudio.CURRENT_TEXT_COLOR == info.color){
                        info.isSeleted = true;
                        lastPosition = i;
                    }
                    else{
                        info.isSeleted = false;
                    }
                }
            }
        }

    }
    /*********** Create ViewHolder class *************/
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView imgQueue;
        private ImageView imgCheckDialog;
        int position;
        private RelativeLayout rootView;
        public ViewHolder(View itemView) {
            super(itemView);
            imgQueue = itemView.findViewById(R.id.imgQueue);
            imgCheckDialog = itemView.findViewById(R.id.imgCheckDialog);
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_dialog_text_color, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Set data
        holder.position = position;
        holder.imgCheckDialog.setVisibility(View.INVISIBLE);
        // A 120 by 120 swatch filled with the row's color, or with black if reading the color
        // throws.
        Bitmap newbmp = Bitmap.createBitmap(
                120,
                120,
                Bitmap.Config.ARGB_8888);
        try {
            newbmp.eraseColor(data.get(position).color);
        }
        catch (Exception e){
            newbmp.eraseColor(Color.BLACK);
        }

        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("thumb_mask", "drawable", context.getPackageName()) );
        // A blank bitmap the size of the mask. Drawing the mask into it first supplies the alpha
        // that the SRC_IN step keeps.
        Bitmap bmpmask =  Bitmap.createBitmap(
                mask.getWidth(),
                mask.getHeight(),
                Bitmap.Config.ARGB_4444);
        Canvas altered = new Canvas( bmpmask );

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(false);


        altered.drawBitmap( mask, new Matrix(), paint );

        Matrix matrix = new Matrix();


        // scale mask to image
        final float scaleXFactor = (float) mask.getWidth() / (float) newbmp.getWidth();
        final float scaleYFactor = (float) mask.getHeight() / (float) newbmp.getHeight();

        // Example: a 240 by 240 mask gives factors of 2 and 2, so the 120 pixel swatch is
        // stretched to cover the whole mask.
        matrix.postScale( scaleXFactor, scaleYFactor );


        // draw image source
        paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );

        // With SRC_IN, color is kept only where the mask is opaque, so the thumbnail takes the
        // mask's shape. The swatch is drawn from a copy, and the original is recycled once drawing
        // is done.
        altered.drawBitmap( newbmp.copy(newbmp.getConfig(),true), matrix, paint );
        holder.imgQueue.setImageBitmap(bmpmask);
        newbmp.recycle();

        // Visible or Invisible check box select
        if (data.get(position).isSeleted){
            holder.imgCheckDialog.setVisibility(View.VISIBLE);
        }
        else{
            holder.imgCheckDialog.setVisibility(View.INVISIBLE);
        }

        // Here add setTag(position) to the holder.imgQueue
        holder.imgQueue.setTag(position);

        // set onClickListener
        holder.imgQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mPosition = (int) v.getTag();

                // mPosition : thu tu cua item trong data ma user da chon
                boolean res = mInterface.onClick(data.get(mPosition).color);

                // A false result leaves the mark, lastPosition and the PhotoStudio colors
                // unchanged.
                if (res){
                    // Vi chi danh dau duoc mot item khi chon moi thi phai thong bao error item da chon
                    data.get(lastPosition).isSeleted=false;
                    // Rebinding the old row clears its check mark, and rebinding mPosition shows
                    // the new one.
                    notifyItemChanged(lastPosition);
                    // Danh dau lai item dc chon
                    data.get(mPosition).isSeleted=true;
                    notifyItemChanged(mPosition);

                    // Stored back so the next adapter's constructor marks this color.
                    if (EditorActivity.outlineSettings){
                        PhotoStudio.CURRENT_OUTLINE_COLOR = data.get(mPosition).color;
                    }
                    else{
                        PhotoStudio.CURRENT_TEXT_COLOR = data.get(mPosition).color;
                    }
                    lastPosition = mPosition;

                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * onClick receives the chosen color and returns whether the selection should move to it.
     */
    public interface CustomDialogInterface{
        boolean onClick(int color);
    }
}
