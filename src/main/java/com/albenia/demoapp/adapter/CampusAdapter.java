/*
 * Shows a list of Stream entries in a RecyclerView, each row giving the stream's name parsed as
 * HTML and an icon fetched by one shared NetworkImageLoader. Rows alternate between two layouts by
 * position parity. onCreateViewHolder hands off to createCampusViewHolder, which inflates the
 * layout for the view type and wires up the holder, and onBindViewHolder hands off to bindItem to
 * fill it. A tap on a row reports its position, its image view and its Stream to the
 * OnItemClickListener given at construction. The adapter keeps the caller's list reference, so it
 * reads that list's current contents.
 */
package com.albenia.demoapp.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albenia.demoapp.app.R;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.course.Stream;
import com.albenia.demoapp.helper.NetworkImageLoader;

import java.util.ArrayList;

/**
 * RecyclerView adapter over Stream rows, alternating the two campus row layouts by position.
 */
public class CampusAdapter extends RecyclerView.Adapter<CampusAdapter.CampusViewHolder> {
    private OnItemClickListener clickListener;
    private ArrayList<Stream> items;
    private Activity activity;
    private NetworkImageLoader imageLoader;

    public interface OnItemClickListener {
        void onItemClick(int i, ImageView imageView, Stream stream);
    }

    public CampusAdapter(Activity activity, OnItemClickListener listener, ArrayList<Stream> streams) {
        this.activity = activity;
        items = streams;
        // A single loader serves every row, and all its images are stretched with FIT_XY.
        imageLoader = new NetworkImageLoader(this.activity, 0);
        imageLoader.setScaleType(ImageView.ScaleType.FIT_XY);
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // even rows use item_club_fest, odd rows item_club_fest2
        return position % 2;
    }

    @Override
    public CampusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCampusViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CampusViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * The constructor leaves logoImage and nameText unset; createCampusViewHolder fills them after
     * building the holder, and the click listener reads logoImage only when the row is tapped.
     */
    public class CampusViewHolder extends RecyclerView.ViewHolder {
        ImageView logoImage;
        TextView nameText;
        View itemRoot;

        public CampusViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = CampusViewHolder.this.getAdapterPosition();
                    Log.e("CampusAdapter", "CF: setOnClickListener: position selected is" + position);
                    // The Stream is read from the list only at tap time, at the position
                    // returned by getAdapterPosition().
                    clickListener.onItemClick(position, logoImage, items.get(position));
                }
            });
            this.itemRoot = itemView;
        }
    }

    public void bindItem(CampusViewHolder convertView, int position){

        Stream c = items.get(position);
        CampusViewHolder campusViewHolder = convertView;
        campusViewHolder.nameText.setText(Html.fromHtml(c.name));
        // When the shared banner bitmap exists it goes into the image first, so the row shows
        // something before display is asked to put c.icon in the same view.
        if (HomeActivity.bannerBitmap != null)
            campusViewHolder.logoImage.setImageBitmap(HomeActivity.bannerBitmap);
        imageLoader.display(c.icon, campusViewHolder.logoImage);
        // The root view is tagged with the stream's order value.
        campusViewHolder.itemRoot.setTag(c.order);

    }
    public CampusViewHolder createCampusViewHolder(ViewGroup parent, int viewType){

        final View v;
        // viewType comes from getItemViewType, so position 3 gives 3 % 2 = 1 and inflates
        // item_club_fest2.
        if (viewType == 0) {
            v = LayoutInflater.from(activity).inflate(R.layout.item_club_fest, parent, false);
        } else {
            v = LayoutInflater.from(activity).inflate(R.layout.item_club_fest2, parent, false);
        }
        CampusViewHolder campusViewHolder = new CampusViewHolder(v);
        campusViewHolder.nameText = (TextView) v.findViewById(R.id.campus_life_list_item_name);
        campusViewHolder.logoImage = (ImageView) v.findViewById(R.id.campus_life_list_item_image);
        // The holder is also stored as the view's tag.
        v.setTag(campusViewHolder);
        return campusViewHolder;
    }
}
