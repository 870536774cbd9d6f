/*
 * Renders a palette of colours as swatches and marks the one matching backgroundColor with a check
 * overlay. Each cell's holder lives in its tag, and the swatch colour is written into the image
 * view's GradientDrawable background. Matching looks only at the low 24 bits, so a list entry
 * 0x802196F3 is checked against a background of 0xFF2196F3.
 */
package com.prinenix.assitivetouch.Adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prinenix.assitivetouch.R;

public class ColorAdapter extends ArrayAdapter<Integer> {
    private Context context;
    private Integer[] colorList;
    private int backgroundColor;

    public ColorAdapter(Context context, int layoutResourceId, Integer[] colorList, int backgroundColor) {
        super(context, layoutResourceId, colorList);

        this.colorList = colorList;
        this.context = context;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ColorViewHolder holder = null;

        // A cell is inflated only when none is recycled; both child views are cached in the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.color_item_layout, null);

            holder = new ColorViewHolder();
            holder.ivIcon = view.findViewById(R.id.color_item_layout_img);
            holder.ivChecked = view.findViewById(R.id.color_item_layout_checked);
            view.setTag(holder);
        } else {
            holder = (ColorViewHolder) view.getTag();
        }

        // compare colours ignoring alpha
        if (( colorList[position] & 0x00FFFFFF) == (backgroundColor & 0x00FFFFFF))
            holder.ivChecked.setVisibility(View.VISIBLE);
        else
            holder.ivChecked.setVisibility(View.GONE);




        // The cast requires the image's background in color_item_layout to be a GradientDrawable.
        // With the step below, 0xFF2196F3 minus 0x0E000000 gives 0xF12196F3, a slightly
        // translucent swatch.
        GradientDrawable drawable = (GradientDrawable)holder.ivIcon.getBackground();
        // lower the alpha byte slightly for the swatch
        drawable.setColor(colorList[position] - 0x0E000000);

        return view;
    }

    private static class ColorViewHolder {
        ImageView ivIcon;
        FrameLayout ivChecked;
    }

}
