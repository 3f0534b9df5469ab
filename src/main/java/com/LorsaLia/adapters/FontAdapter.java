/*
 * Lists fonts in an AdapterView by drawing the first line of the current text in each font,
 * highlighting the row whose font name equals PhotoStudio.CURRENT_FONT. Rows are reused through a
 * ViewHolder kept in the row tag, and every bind resets color and background before applying the
 * highlight. The context must be an Activity, since getView takes its inflater from it.
 */
package com.LorsaLia.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.LorsaLia.R;
import com.LorsaLia.helpers.FontItem;
import com.LorsaLia.helpers.appHelpers.PhotoStudio;

public class FontAdapter extends ArrayAdapter<FontItem> {

    /**
     * The array is kept by ArrayAdapter and also in the data field, which getView reads by
     * position.
     */
    public FontAdapter(Context context, int layoutResourceId, FontItem[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data = data;
        setTextForAdapter();
    }

    public void setTextForAdapter() {
        // Only the first line is shown. The -1 limit keeps trailing empty lines, so empty text or
        // text of line breaks only still yields an element at index 0. Call this again when the
        // current text changes.
        this.text = PhotoStudio.CURRENT_TEXT.split("\n", -1)[0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        // A new row is inflated and its holder cached only when there is no row to reuse.
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.textViewItem = row.findViewById(R.id.fontTextView);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        holder.textViewItem.setTypeface(data[position].typeface);
        holder.textViewItem.setTag(data[position].font);
        holder.textViewItem.setText(this.text);
        // Unselected colors go on first because a reused row may still carry the highlight from
        // another position.
        holder.textViewItem
                .setTextColor(mContext.getResources().getColor(R.color.font_unselected));
        row.setBackgroundColor(Color.TRANSPARENT);

        // An exact string match with the current font name picks the highlighted row.
        if (data[position].font.equals(PhotoStudio.CURRENT_FONT)) {
            row.setBackgroundColor(mContext.getResources().getColor(R.color.font_selected_bg));
            holder.textViewItem.setTextColor(mContext.getResources().getColor(R.color.font_selected));
        }

        return row;
    }

    static class ViewHolder {
        TextView textViewItem;
    }

    int layoutResourceId;
    Context mContext;
    FontItem data[] = null;
    String text;
}
