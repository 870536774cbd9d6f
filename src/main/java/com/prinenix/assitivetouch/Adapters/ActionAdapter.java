/*
 * Binds a list of ActionItem entries to cells that each show an icon and an optional label.
 * getView inflates or reuses a cell through ActionViewHolder. It then picks the icon source, size,
 * opacity, rotation and label from the item's action code. For code 2000 the icon is looked up on
 * a LoadImage background task, and the holder's task field decides which task may still write to
 * the cell. A failed lookup makes that task replace the entry in the shared actionList with
 * ACTION.ADD_APP, so the caller's list changes in place.
 */
package com.prinenix.assitivetouch.Adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinenix.assitivetouch.Model.ActionItem;
import com.prinenix.assitivetouch.R;
import com.prinenix.assitivetouch.constant.ACTION;

import java.util.ArrayList;

public class ActionAdapter extends ArrayAdapter<ActionItem> {


    Context context;
    Integer[] data = null;
    /**
     * Same list object handed to the superclass; LoadImage writes replacements into it, so the
     * caller sees them.
     */
    ArrayList<ActionItem> actionList;
    /**
     * Cached once in the constructor for the icon lookups LoadImage runs off the UI thread.
     */
    PackageManager pm;

    public ActionAdapter(Context context, int layoutResourceId, ArrayList<ActionItem> actionList) {
        super(context, layoutResourceId, actionList);

        this.actionList = actionList;
        this.context = context;
        pm = context.getPackageManager();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ActionViewHolder holder = null;

        // Nothing to recycle, so a new cell is inflated and its two child views are cached in a
        // holder set as the tag, letting later binds skip findViewById.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.custom_action_layout, null);

            holder = new ActionViewHolder();
            holder.ivIcon = view.findViewById(R.id.custom_button_layout_img);
            holder.tvName = view.findViewById(R.id.custom_button_layout_text);
            view.setTag(holder);

        } else {

            holder = (ActionViewHolder) view.getTag();
        }
        // Only the row bound last may set the icon, so a task still loading for a previous row
        // of this recycled view leaves it alone.
        holder.task = null;

        ActionItem item = actionList.get(position);

        // Null entries are allowed; the else branch hides the cell and both of its children
        // instead of showing a blank slot.
        if (item != null) {

            view.setVisibility(View.VISIBLE);
            holder.ivIcon.setVisibility(View.VISIBLE);
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvName.setText(actionList.get(position).getName());

            // Dimensions come back as float pixels and are truncated to whole pixels for the
            // layout params.
            int SIZE_ACTION = (int) context.getResources().getDimension(R.dimen.size_action);
            int SIZE_APP = (int) context.getResources().getDimension(R.dimen.size_app);

            // 2000: an installed application, its icon is loaded in the background
            if (item.getAction() == 2000) {
                holder.task = new LoadImage(holder, position);
                holder.task.execute(item.getPackageName());

                holder.ivIcon.getLayoutParams().height = SIZE_APP;
                holder.ivIcon.getLayoutParams().width = SIZE_APP;
            } else {
                // Icons for all other codes come from the ACTION map, so the item's code is
                // expected to be a key there.
                holder.ivIcon.setImageDrawable(ACTION.getActionMap().get(actionList.get(position).getAction()).getIcon());
                // 1013 gets the same app-sized icon as 2000; every remaining code uses
                // size_action.
                if (item.getAction() == 1013) {
                    holder.ivIcon.getLayoutParams().height = SIZE_APP;
                    holder.ivIcon.getLayoutParams().width = SIZE_APP;
                } else {
                    holder.ivIcon.getLayoutParams().height = SIZE_ACTION;
                    holder.ivIcon.getLayoutParams().width = SIZE_ACTION;
                }
            }

            // An empty name hides the label; getName must not return null here.
            if (item.getName().equals(""))
                holder.tvName.setVisibility(View.GONE);
             else
                holder.tvName.setVisibility(View.VISIBLE);

            switch (item.getAction()) {

                // These five codes show their state by opacity: isChecked() of 1 gives full
                // opacity, any other value half.
                case 1004:
                case 1006:
                case 1005:
                case 1007:
                case 1010:
                    if (item.isChecked() == 1)
                        holder.ivIcon.setAlpha(1f);
                     else
                        holder.ivIcon.setAlpha(0.5f);

                    break;
                // For 1008 the state picks both label and icon: 1 shows the auto-rotate pair, any
                // other value the locked-rotation pair.
                case 1008:

                    holder.ivIcon.setAlpha(1f);
                    holder.ivIcon.setImageLevel(item.isChecked());
                    if (item.isChecked() == 1) {
                        holder.tvName.setText("Auto-rotate");
                        holder.ivIcon.setImageResource(R.drawable.ic_screen_rotation_white_36dp);
                    } else {
                        holder.tvName.setText("Potrait");
                        holder.ivIcon.setImageResource(R.drawable.ic_screen_lock_rotation_white_36dp);
                    }
                    break;
                case 1012:

                    holder.ivIcon.setAlpha(1f);
                    // For 1012 the state is the ringer mode: silent, vibrate, or any other value.
                    if (item.isChecked() == AudioManager.RINGER_MODE_SILENT) {
                        holder.tvName.setText("Silent");
                        holder.ivIcon.setImageResource(R.drawable.ic_notifications_off_white_36dp);
                    } else if (item.isChecked() == AudioManager.RINGER_MODE_VIBRATE) {
                        holder.tvName.setText("Vibrate");
                        holder.ivIcon.setImageResource(R.drawable.ic_notifications_paused_white_36dp);
                    } else {
                        holder.tvName.setText("Normal");
                        holder.ivIcon.setImageResource(R.drawable.ic_notifications_active_white_36dp);
                    }
                    break;
                // Alpha is reset here and for 1008 and 1012 because a recycled view may still hold
                // 0.5 from a dimmed toggle row.
                default:
                    holder.ivIcon.setAlpha(1f);
            }


            // Rotation is set on every path, including 0, so a recycled view does not keep 90 or
            // -45 from another row.
            if (item.getAction() == 1022)
                holder.ivIcon.setRotation(90);
             else if (item.getAction() == 1009)
                holder.ivIcon.setRotation(-45);
             else
                holder.ivIcon.setRotation(0);

        } else {
            view.setVisibility(View.GONE);
            holder.ivIcon.setVisibility(View.GONE);
            holder.tvName.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Per-cell cache of the child views plus the most recent icon task started for that cell.
     */
    private static class ActionViewHolder {
        ImageView ivIcon;
        TextView tvName;
        LoadImage task;
    }


    /**
     * Loads one installed app's icon off the UI thread and applies it only to the holder it was
     * created for.
     */
    class LoadImage extends AsyncTask<String, Void, Drawable> {

        private ActionViewHolder holder;
        private int position;

        public LoadImage(ActionViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected Drawable doInBackground(String... strings) {
            Drawable icon = null;
            try {
                icon = pm.getApplicationIcon(strings[0]);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return icon;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // The cell was rebound after this task started, which either cleared task or set a
            // newer one, so this result is dropped.
            if (holder.task != this)
                return;
            if (result != null && holder.ivIcon != null) {
                holder.ivIcon.setImageDrawable(result);
                holder.tvName.setVisibility(View.VISIBLE);
            } else {
                // the application is gone, so its slot becomes an "add app" slot again
                holder.ivIcon.setImageResource(R.drawable.ic_add_action);
                holder.tvName.setVisibility(View.GONE);
                // Overwrites the entry at the position captured when the task started, keeping the
                // list's size and order unchanged.
                actionList.remove(position);
                actionList.add(position, ACTION.ADD_APP);
            }

        }
    }


}
