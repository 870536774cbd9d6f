/*
 * Shows each drawable resource id from the theme list in a reused grid cell, setting the id at a
 * position directly as the image resource.
 */
package com.prinenix.assitivetouch.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.prinenix.assitivetouch.R;

import java.util.ArrayList;

/**
 * Grid of icon themes: each entry is a drawable id shown in one ImageView.
 */
public class ThemeAdapter extends ArrayAdapter<Integer> {
    private Context context;
    private ArrayList<Integer> themeList;

    public ThemeAdapter(Context context, int layoutResourceId, ArrayList<Integer> themeList) {
        super(context, layoutResourceId, themeList);
        this.context = context;
        this.themeList = themeList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates theme_item_layout only when no cell is offered for reuse. No holder is kept, so
        // the ImageView is looked up on every call.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.theme_item_layout, parent, false);
        }

        ImageView ivIcon = view.findViewById(R.id.theme_item_layout_img);
        // The same list object is held by the ArrayAdapter, so the position is within range. The
        // Integer is unboxed to a resource id.
        ivIcon.setImageResource(themeList.get(position));
        return view;
    }
}
