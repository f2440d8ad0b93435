/*
 * Binds the same Stream rows as CampusAdapter, but for an AdapterView through BaseAdapter, and
 * reports taps through CampusAdapter.OnItemClickListener. getView inflates a fresh row on every
 * call and ignores convertView. It then fills the name and image, tags the row with the stream's
 * order and attaches a click listener. getCount and getItem read the caller's list directly.
 */
package com.albenia.demoapp.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albenia.demoapp.app.R;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.course.Stream;
import com.albenia.demoapp.helper.NetworkImageLoader;

import java.util.ArrayList;

public class CampusListAdapter extends BaseAdapter {


    private ArrayList<Stream> items;
    private CampusAdapter.OnItemClickListener clickListener;
    private Activity activity;
    private NetworkImageLoader imageLoader;

    public CampusListAdapter(Activity activity, CampusAdapter.OnItemClickListener coursesFragment, ArrayList<Stream> STREAMS) {

        this.activity = activity;
        items = STREAMS;
        imageLoader = new NetworkImageLoader(this.activity, 0);
        imageLoader.setScaleType(ImageView.ScaleType.FIT_XY);
        clickListener = coursesFragment;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated each time, so no view is reused between calls.
        View rowView;
        // rows alternate between the two layout styles
        if(position%2 ==0){
            rowView  = LayoutInflater.from(activity).inflate(R.layout.item_club_fest, parent, false);
        }else{
            rowView  = LayoutInflater.from(activity).inflate(R.layout.item_club_fest2, parent, false);
        }
        TextView campusLifeTextView = (TextView) rowView.findViewById(R.id.campus_life_list_item_name);
        // Declared final so the click listener can pass this same image view to the callback.
        final ImageView campusLifeImageView = (ImageView) rowView.findViewById(R.id.campus_life_list_item_image);
        Stream c = items.get(position);
        campusLifeTextView.setText(Html.fromHtml(c.name));
        // The banner bitmap, when present, is set before the loader is asked to show c.icon.
        if (HomeActivity.bannerBitmap != null)
            campusLifeImageView.setImageBitmap(HomeActivity.bannerBitmap);
        imageLoader.display(c.icon, campusLifeImageView);
        rowView.setTag(c.order);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the row is built, but the Stream is read from the list
                // only when the row is tapped.
                clickListener.onItemClick(position,campusLifeImageView, items.get(position));
            }
        });
        return rowView;
    }

}
