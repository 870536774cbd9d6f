/*
 * Binds PhoneBoostItem entries to recycled rows and shows each size as the value from
 * Utils.toMegabytes followed by " MB". The adapter reads items with getItem from the list it was
 * given. The only state it writes back is each item's check flag, which the row's check box
 * listener sets, so whatever reads the items later sees the user's choices.
 */
package com.prinenix.assitivetouch.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinenix.assitivetouch.Model.PhoneBoostItem;
import com.prinenix.assitivetouch.R;
import com.prinenix.assitivetouch.util.Utils;

import java.util.ArrayList;

/**
 * Rows of the phone booster list: icon, name, size in MB and a check box that sets the item's check.
 */
public class PhoneBoostAdapter extends ArrayAdapter<PhoneBoostItem> {
    private Context context;

    public PhoneBoostAdapter(Context context, ArrayList<PhoneBoostItem> data) {
        // Resource id 0 is passed because getView always inflates item_phone_boost itself and
        // never uses the ArrayAdapter's default view.
        super(context, 0, data);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_phone_boost, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = view.findViewById(R.id.item_phone_boost_icon);
            holder.tvName = view.findViewById(R.id.item_phone_boost_name);
            holder.tvSize = view.findViewById(R.id.item_phone_boost_size);
            holder.cbCheck = view.findViewById(R.id.item_phone_boost_check);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Declared final so that the listener below captures the item of this binding. A reused
        // row gets a new listener on its next bind.
        final PhoneBoostItem item = getItem(position);
        holder.ivIcon.setImageDrawable(item.getIcon());
        holder.tvName.setText(item.getName());
        holder.tvSize.setText(Utils.toMegabytes(item.getSize()) + " MB");
        // Drop the recycled row's listener first, so binding the state does not change another item.
        holder.cbCheck.setOnCheckedChangeListener(null);
        holder.cbCheck.setChecked(item.isCheck());
        // Each bind replaces the listener, so a toggle writes only to the item the row is showing
        // at that moment.
        holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setCheck(isChecked);
            }
        });

        return view;
    }

    /**
     * Caches the row's four child views in its tag so that rebinding skips findViewById.
     */
    private static class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvSize;
        CheckBox cbCheck;
    }
}
