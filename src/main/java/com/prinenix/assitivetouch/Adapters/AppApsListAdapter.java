/*
 * Backs a RecyclerView of ApplicationItem entries, each shown as a name and a remote image.
 * onBindViewHolder fetches the image through the application-wide Universal Image Loader with
 * options built on each bind. It also makes a tap on the image open the item's app URL through an
 * ACTION_VIEW intent, started from the context passed to the constructor.
 */
package com.prinenix.assitivetouch.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinenix.assitivetouch.EasyTouchApplication;
import com.prinenix.assitivetouch.Model.ApplicationItem;
import com.prinenix.assitivetouch.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class AppApsListAdapter extends RecyclerView.Adapter<AppApsListAdapter.ViewHolder> {

    List<ApplicationItem> appList;
    Context context;

    public AppApsListAdapter(Context context,List<ApplicationItem> appList) {
        this.appList = appList;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row gets the RecyclerView's
        // layout params without being added to it twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ApplicationItem app = appList.get(position);

        holder.imageNameTextView.setText(app.getAppName());
        EasyTouchApplication.getInstance().getImageLoader().displayImage("http://" + app.getImageUrl(), holder.imageView, getDisplayImageOptions());
        holder.imageView.setTag(position);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getAppUrl()));
                        // The stored context may not be an Activity, and starting an activity from
                        // a non-Activity context needs a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
    }

    @Override
    public int getItemCount() {

        return appList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView imageNameTextView;

        public ViewHolder(View itemView) {

            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);

            imageNameTextView = itemView.findViewById(R.id.ImageNameTextView);
            // Selecting the label lets it scroll long names when the layout sets marquee
            // ellipsizing.
            imageNameTextView.setSelected(true);
        }
    }

    /**
     * Images are cached in memory and on disk, decoded as RGB_565 (two bytes per pixel instead of
     * four for ARGB_8888), turned by their EXIF orientation and drawn with corners rounded at
     * radius 30.
     */
    public DisplayImageOptions getDisplayImageOptions(){
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.mipmap.ic_logo)
                .showImageOnFail(R.mipmap.ic_logo)
                .showImageOnLoading(R.mipmap.ic_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(30))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
