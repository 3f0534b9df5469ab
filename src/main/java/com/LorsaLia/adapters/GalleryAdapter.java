/*
 * Shows a grid of gallery images and keeps one persisted selection. Each bind reads the checked
 * row from the "Image" SharedPreferences, sets the check mark through checkVis and loads the
 * thumbnail with Glide. The first three rows show bundled drawables unless
 * PhotoStudio.FIRST_ERASER is set. A click stores the new row under "Check" and rebinds the old
 * and new rows so the mark moves. It then passes "0", "1", "2" or the clicked path to the
 * OnItemClickListener.
 */
package com.LorsaLia.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.LorsaLia.R;
import com.LorsaLia.helpers.GlideApp;
import com.LorsaLia.helpers.appHelpers.PhotoStudio;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private Context cont;
    private OnItemClickListener listener;
    /**
     * Image paths indexed by adapter position. Its size is the item count, so it also has entries
     * for rows 0 to 2 even while they show drawables.
     */
    ArrayList<String> array ;
    SharedPreferences.Editor edit;
    SharedPreferences sp_image;
    /**
     * Position of the checked row. It is reloaded from "Check" (default 0) on every bind and
     * overwritten by a click.
     */
    int checked;
    boolean hideCheck;
    /**
     * shade and image point at the views of the holder bound last. checkVis and the Glide load
     * rely on onBindViewHolder setting them just before use.
     */
    ImageView shade;
    ImageView image;
    ArrayList<Object> objects;




    public interface OnItemClickListener{
        void onItemClick(String item);
    }




    public GalleryAdapter(Context c,ArrayList<String> a,OnItemClickListener al) {

        this.cont=c;
        this.array=a;
        this.listener=al;
        sp_image = cont.getSharedPreferences("Image", Context.MODE_PRIVATE );

        // While hideCheck is true (the default when "FirstCam" is unset), no check mark is drawn. Any
        // click sets it false for this adapter only.
        hideCheck = sp_image.getBoolean("FirstCam", true);

        // Resource ids for the three fixed rows, in row order 0, 1, 2. getIdentifier gives 0 for a
        // name that is not found, and Glide loads each Integer as a drawable resource.
        objects = new ArrayList<>();

        objects.add(cont.getResources().getIdentifier("no_bgd", "drawable", cont.getPackageName()));
        objects.add(cont.getResources().getIdentifier("color_bgd", "drawable", cont.getPackageName()));
        objects.add(cont.getResources().getIdentifier("patterns_bgd", "drawable", cont.getPackageName()));



    }




    public class ViewHolder extends  RecyclerView.ViewHolder{

        public ViewHolder(@NonNull View itemView) {

            super(itemView);

        }


    }




    @NonNull
    @Override
    public  ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {



        View  view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gallery,parent,false);


        return new ViewHolder(view);
    }


    /**
     * The check mark shows only on the row stored as checked, and only once hideCheck is false.
     */
    private void checkVis(ViewHolder holder,int position){

        if(!hideCheck) {
            if (position==checked){
                shade.setVisibility(View.VISIBLE);
            }else{
                shade.setVisibility(View.INVISIBLE);
            }
        }else{
            shade.setVisibility(View.INVISIBLE);
        }
    }





    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {




        image = holder.itemView.findViewById(R.id.imgQueue);
        shade = holder.itemView.findViewById(R.id.imgCheck);

        // Reading the stored value here lets a row that is rebound after a click see the new
        // "Check", because apply updates the in-memory preferences at once.
        checked =sp_image.getInt("Check",0);
        checkVis(holder, position);

        try {
            // The fixed drawables are used only while FIRST_ERASER is false. When it is true,
            // every row, including 0 to 2, loads its path from array.
            if (position ==0 && !PhotoStudio.FIRST_ERASER) {
            GlideApp.with(cont).load(objects.get(0)).into(image);
            }else if (position ==1 && !PhotoStudio.FIRST_ERASER) {
            GlideApp.with(cont).load(objects.get(1)).into(image);
            }else if (position ==2 && !PhotoStudio.FIRST_ERASER) {
            GlideApp.with(cont).load(objects.get(2)).into(image);
            }
            else{
            GlideApp.with(cont).load(array.get(position)).into(image);
            }

        }catch (Exception | OutOfMemoryError e){

            if(PhotoStudio.FIRST_ERASER){
                Toast.makeText(cont, "Glide error", Toast.LENGTH_SHORT).show();
            }
        }


        edit =sp_image.edit();




        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clicking the row that is already checked does nothing, except row 0, which
                // always runs its branch again and notifies the listener again.
                if(!(position== checked) || position == 0) {
                    // Kept so the old row can be rebound and lose its mark after checked moves.
                    int prev_checked = checked;



                    checked = position;
                    if (position == 0 && !PhotoStudio.FIRST_ERASER) {

                            // Rows 0 to 2 set CHOSEN_ONE to their index and report that index as a
                            // string instead of a path.
                            PhotoStudio.CHOSEN_ONE = 0;
                            PhotoStudio.CHOSEN_ONE_CLICKED = true;
                            edit.putInt("Check", checked);
                            edit.apply();

                            notifyItemChanged(prev_checked);
                            notifyItemChanged(position);
                            hideCheck = false;

                            listener.onItemClick("0");


                    }else if (position == 1 && !PhotoStudio.FIRST_ERASER) {

                        PhotoStudio.CHOSEN_ONE = 1;
                        PhotoStudio.CHOSEN_ONE_CLICKED = true;
                        edit.putInt("Check", checked);
                        edit.apply();

                        notifyItemChanged(prev_checked);
                        notifyItemChanged(position);
                        hideCheck = false;

                        listener.onItemClick("1");

                    }else if (position == 2 && !PhotoStudio.FIRST_ERASER) {

                        PhotoStudio.CHOSEN_ONE = 2;
                        PhotoStudio.CHOSEN_ONE_CLICKED = true;
                        edit.putInt("Check", checked);
                        edit.apply();

                        notifyItemChanged(prev_checked);
                        notifyItemChanged(position);
                        hideCheck = false;

                        listener.onItemClick("2");

                    }else {
                        // Example: checked is 3 and row 5 is clicked. prev_checked becomes 3 and
                        // checked becomes 5. "PathTemp" gets array.get(5), and "Check" and
                        // "Check2" become 5. Rows 3 and 5 are rebound, and the listener gets
                        // array.get(5).
                        PhotoStudio.CHOSEN_ONE_CLICKED = false;
                        edit.putString("PathTemp", array.get(checked));
                        edit.putInt("Check", checked);
                        edit.apply();
                        edit.putInt("Check2", checked);
                        edit.apply();


                        notifyItemChanged(prev_checked);
                        notifyItemChanged(position);
                        hideCheck = false;

                        listener.onItemClick(array.get(checked));

                    }

                }


            }
        });
    }




    @Override
    public int getItemCount() {



        return array.size();
    }
}
