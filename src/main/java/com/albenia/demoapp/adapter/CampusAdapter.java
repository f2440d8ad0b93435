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
 * RecyclerView adapter over Stream rows. The item list and click listener are static, so every
 * instance shares the same ones.
 */
public class CampusAdapter extends RecyclerView.Adapter<CampusAdapter.CampusViewHolder> {
    private static OnItemClickListener clickListener;
    private static ArrayList<Stream> items;
    private Activity activity;
    private NetworkImageLoader imageLoader;

    public interface OnItemClickListener {
        void onItemClick(int i, ImageView imageView, Stream stream);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CampusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCampusViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CampusViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public static class CampusViewHolder extends RecyclerView.ViewHolder {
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
                    // The Stream is read from the shared list only at tap time, at the position
                    // returned by getAdapterPosition().
                    CampusAdapter.clickListener.onItemClick(position, logoImage, items.get(position));
                }
            });
            this.itemRoot = itemView;
        }
    }

    // set while binding; picks the layout style used for the next created row
    private boolean evenRow;

    public void bindItem(CampusViewHolder convertView, int position){

        // Parity of the position just bound. For example, binding position 4 sets it true, so the
        // next inflated row uses item_club_fest.
        if (position % 2 == 0) {
            evenRow = true;
        } else {
            evenRow = false;
        }
        Stream c = items.get(position);
        CampusViewHolder campusViewHolder = convertView;
        campusViewHolder.nameText.setText(Html.fromHtml(c.name));
        // The avatar bitmap goes in first, and the image loader then handles the icon for the same
        // view.
        if (HomeActivity.avatarBitmap != null)
            campusViewHolder.logoImage.setImageBitmap(HomeActivity.avatarBitmap);
        imageLoader.display(c.icon, campusViewHolder.logoImage);
        // itemRoot is the item view itself, so this tag replaces the holder that was stored on it
        // at creation.
        campusViewHolder.itemRoot.setTag(c.order);

    }
    public CampusViewHolder createCampusViewHolder(ViewGroup parent, int viewType){

        final View v;
        if (evenRow) {
            v = LayoutInflater.from(activity).inflate(R.layout.item_club_fest, parent, false);
        } else {
            v = LayoutInflater.from(activity).inflate(R.layout.item_club_fest2, parent, false);
        }
        CampusViewHolder campusViewHolder = new CampusViewHolder(v);
        campusViewHolder.nameText = (TextView) v.findViewById(R.id.campus_life_list_item_name);
        campusViewHolder.logoImage = (ImageView) v.findViewById(R.id.campus_life_list_item_image);
        v.setTag(campusViewHolder);
        return campusViewHolder;
    }
}
