/*
 * Lays out a list whose slots are plain elements or a native ad, with the slot kinds precomputed
 * into types by getItemsTypes. getItemViewType and getItemCount both read that list, so
 * getItemsTypes must run again whenever numOfElements, elementsToNative or nativeAds changes.
 * Binding passes the list position to the holder's setData. Element holders shift positions past
 * the ad slot back by one, and ad holders pick an ad by rotating a counter shared by all
 * instances.
 */
package com.LorsaLia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorsaLia.R;
import com.LorsaLia.UIApplication;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdapter extends RecyclerView.Adapter<NativeAdapter.UniversalHolder> {

    public static final int ELEMENT = 0;
    public static final int NATIVE = 1;

    /**
     * Static, so the ad rotation carries on across every adapter instance instead of restarting at
     * 0.
     */
    public static int currentNative = 0;
    /**
     * Both colors are static, so each constructor overwrites them for all instances. They stay
     * white if reading the app color throws.
     */
    public static int nativeAdBottomTitleColor = Color.WHITE;
    public static int nativeAdTitleColor = Color.WHITE;

    /**
     * Count of plain elements. When ads are present, one extra slot is added for the ad.
     */
    int numOfElements = 0;
    /**
     * One-based slot of the ad. The type at index elementsToNative - 1, which is index 11 by
     * default, is NATIVE.
     */
    int elementsToNative = 12;

    protected RelativeLayout.LayoutParams imageNativeParams;
    protected int width;
    protected FrameLayout.LayoutParams nativeParams;

    Context mContext;
    LayoutInflater mInflater;
    ViewGroup parent;

    private ArrayList<Integer> types;

    public ArrayList<NativeAd> nativeAds;
    public NativeAdapter(Context context, ArrayList<NativeAd> nativeAds) {

        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        try{
            nativeAdBottomTitleColor = UIApplication.getNativeColor(mContext);
            nativeAdTitleColor = UIApplication.getNativeColor(mContext);
        }catch (Exception e){
            // keep the default white color
        }

        types = new ArrayList<>();
        this.nativeAds = nativeAds;
        getItemsTypes();
    }

    public void setImageNativeParams(){

        // Width is scaled by 4.0 and height by 0.95, so width 100 gives 400 by 95. width must be
        // set first, because its default of 0 yields a 0 by 0 size.
        nativeParams = new FrameLayout.LayoutParams((int) (width * 4.0f), (int) (width * 0.95));
    }

    public void getItemsTypes() {
        types.clear();
        if (nativeAds != null && nativeAds.size() > 0) {
            // Example: with ads and numOfElements 20, the loop fills 21 slots and index 11 is
            // NATIVE. With numOfElements 5, it fills 6 ELEMENT slots and no ad slot, because index
            // 11 is never reached. With 0 it adds nothing.
            for (int i = 0; i < (numOfElements > 0 ? numOfElements + 1 : numOfElements); i++) {
                if (i+1 == elementsToNative) {
                    types.add(NATIVE);
                } else {
                    types.add(ELEMENT);
                }
            }
        } else {
            for (int i = 0; i < numOfElements; i++) {
                types.add(ELEMENT);
            }
        }
    }

    @Override
    public UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        if (viewType == NATIVE) {
            return new NativeHolder(mInflater.inflate(R.layout.native_item_dialog, parent, false));
        }
        return null;
    }


    class NativeHolder extends UniversalHolder{

        ImageView imgNativeAd;
        TextView txtNativeAdButtonTitle;
        TextView txtNativeAdTitle;
        RelativeLayout rlMustViewHolder;
        ProgressBar pbLoading;
        RelativeLayout chView;

        View viewForRegistration;


        public NativeHolder(View itemView) {
            super(itemView);

            imgNativeAd = itemView.findViewById(R.id.native_ad_icon);
            txtNativeAdButtonTitle = itemView.findViewById(R.id.native_ad_button);
            txtNativeAdTitle = itemView.findViewById(R.id.native_ad_text);
            rlMustViewHolder = itemView.findViewById(R.id.rlMustViewHolder);
            pbLoading = itemView.findViewById(R.id.pgLoading);
            chView = itemView.findViewById(R.id.native_ad_choise_view);
        }


        /**
         * Titles longer than 20 characters are cut to 20 and get an ellipsis. Null, empty and
         * shorter strings come back unchanged.
         */
        private String formatTitleText(String str) {
            if(str != null && str.equalsIgnoreCase("")==false) {
                if (str.length() > 20)
                    return str.subSequence(0, 20) + "\u2026";
            }

            return str;
        }

        /**
         * Works like formatTitleText, but cuts at 25 characters and adds no ellipsis.
         */
        private String formatCallToActionText(String str) {
            if(str != null && str.equalsIgnoreCase("")==false) {
                if (str.length() > 25)
                    return str.subSequence(0, 25).toString();
            }

            return str;
        }

        @Override
        public void setData(int position) {

            // Without ads there is nothing to bind, and the modulo below would divide by zero.
            if (nativeAds == null || nativeAds.size() == 0)
                return;

            // Example: with 3 ads, successive binds take indexes 0, 1, 2, 0.
            int index = currentNative++ % nativeAds.size();

            pbLoading.setVisibility(View.VISIBLE);

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(txtNativeAdButtonTitle);
            clickableViews.add(txtNativeAdTitle);
            clickableViews.add(imgNativeAd);

        }
    }

    public class ViewHolder extends UniversalHolder {

        protected int myPosition;

        public ViewHolder(View itemView) {
            super(itemView);

        }

        @Override
        public void setData(int position) {

            // Maps the list position to an element index. With ads present, positions above 11
            // drop by one to skip the ad slot, so position 12 becomes element 11.
            if (nativeAds != null && nativeAds.size() > 0 && position > elementsToNative - 1) {
                position--;
            }
            myPosition = position;

        }
    }

    public class UniversalHolder extends RecyclerView.ViewHolder {

        public UniversalHolder(View itemView) {
            super(itemView);
        }

        public void setData(int position) {

        }
    }

    @Override
    public void onBindViewHolder(UniversalHolder holder, int position) {

        holder.setData(position);
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }
}
