/*
 * Shows each AppInfo in appList as a cell with its name and icon, reusing inflated cells through
 * an AppViewHolder kept in the view tag. The drawable is taken directly from the AppInfo, so no
 * loading happens here.
 */
package com.prinenix.assitivetouch.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinenix.assitivetouch.Model.AppInfo;
import com.prinenix.assitivetouch.R;

import java.util.ArrayList;

public class AppAdapter extends ArrayAdapter<AppInfo> {


    Context context;
    Integer[] data = null;
    ArrayList<AppInfo> appList;

    public AppAdapter(Context context, int layoutResourceId, ArrayList<AppInfo> appList) {
        super(context, layoutResourceId, appList);

        this.appList = appList;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        AppViewHolder holder = null;

        // A cell is inflated only when none is recycled; its label and image views are looked up
        // once and cached in the tag.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.custom_app_layout, null);

            holder = new AppViewHolder();
            holder.tvName = view.findViewById(R.id.custom_button_layout_text);
            holder.ivIcon = view.findViewById(R.id.custom_button_layout_img);
            view.setTag(holder);

        } else {

            holder = (AppViewHolder) view.getTag();
        }

        AppInfo app = appList.get(position);

        // Both views are overwritten on every bind, so a recycled cell carries nothing over from
        // its previous app.
        holder.tvName.setText(app.getName());
        holder.ivIcon.setImageDrawable(app.getIcon());

        return view;
    }


    private static class AppViewHolder {
        ImageView ivIcon;
        TextView tvName;
    }

}
