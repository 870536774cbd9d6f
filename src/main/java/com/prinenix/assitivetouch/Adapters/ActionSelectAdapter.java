/*
 * Binds each ActionItem of the list given to the constructor to a grid cell, putting the item's
 * drawable in the image view and its name in the text view. Cells are inflated once and then
 * reused, with a holder kept in the view's tag, so findViewById runs only when a new cell is
 * created.
 */
package com.prinenix.assitivetouch.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinenix.assitivetouch.Model.ActionItem;
import com.prinenix.assitivetouch.R;

import java.util.ArrayList;

/**
 * Grid of gesture actions, each shown as its icon above its name.
 */
public class ActionSelectAdapter extends ArrayAdapter<ActionItem> {
    private Context context;
    /**
     * The same list object is handed to the ArrayAdapter, so getView reads the entries the adapter
     * counts and positions stay in range.
     */
    private ArrayList<ActionItem> actionList;

    public ActionSelectAdapter(Context context, int layoutResourceId, ArrayList<ActionItem> actionList) {
        super(context, layoutResourceId, actionList);
        this.context = context;
        this.actionList = actionList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ActionViewHolder holder;

        // A null convertView means no cell is offered for reuse. A new cell is then inflated with
        // attachToRoot false, because the grid adds the view itself.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.action_select_item, parent, false);

            holder = new ActionViewHolder();
            holder.ivIcon = view.findViewById(R.id.action_select_item_img);
            holder.tvName = view.findViewById(R.id.action_select_item_text);
            view.setTag(holder);
        } else {
            // A recycled cell already carries the holder stored when it was first inflated.
            holder = (ActionViewHolder) view.getTag();
        }

        ActionItem item = actionList.get(position);
        holder.ivIcon.setImageDrawable(item.getIcon());
        holder.tvName.setText(item.getName());
        return view;
    }

    /**
     * Caches the two child views of one cell so that rebinding skips the view lookups.
     */
    private static class ActionViewHolder {
        ImageView ivIcon;
        TextView tvName;
    }
}
