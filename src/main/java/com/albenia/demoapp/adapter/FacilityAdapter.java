/*
 * Feeds a RecyclerView with Stream items, showing each item's name parsed as HTML and its icon
 * through a NetworkImageLoader. createFacilityViewHolder inflates a row and attaches one click
 * handler to it, and bindFacility later stores a numeric tag on that same row. The handler reads
 * the tag back and passes it to the listener. That listener is the fragment given to the
 * constructor, so that fragment type must implement OnFacilityClickListener.
 */
package com.albenia.demoapp.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albenia.demoapp.app.R;
import com.albenia.demoapp.fragment.InfrastructureFacilityFragment;
import com.albenia.demoapp.course.Stream;
import com.albenia.demoapp.helper.NetworkImageLoader;

import java.util.ArrayList;

public class FacilityAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList<Stream> items;
    private OnFacilityClickListener listener;
    private NetworkImageLoader imageLoader;

    public interface OnFacilityClickListener {
        public void onItemClick(View v, int id);

    }

    public FacilityAdapter(Activity act, InfrastructureFacilityFragment list, ArrayList<Stream> ites) {

        // The adapter keeps the caller's list itself, not a copy, so later changes to it show up
        // once the RecyclerView is notified.
        items = ites;
        activity = act;
        listener = list;
        imageLoader = new NetworkImageLoader(activity, 0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFacilityViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a FacilityViewHolder.
        bindFacility((FacilityViewHolder) holder, position);

    }

    public void bindFacility(FacilityViewHolder holder, int position) {

        // click ids are the adapter position offset by 9
        holder.rootView.setTag(position+9);

        Stream s = items.get(position);
        holder.logoName.setText(Html.fromHtml(s.name));
        imageLoader.display(s.icon, holder.logo);
    }

    public FacilityViewHolder createFacilityViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.item_infrastructure_facility, parent, false);

        FacilityViewHolder holder = new FacilityViewHolder(view);

        holder.logo = (ImageView) view.findViewById(R.id.infrastructure_facility_logo);
        holder.logoName = (TextView) view.findViewById(R.id.infrastructure_facility_logo_name);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The tag was set in bindFacility, so the first row reports 0 + 9 = 9 and the
                    // third reports 2 + 9 = 11. The tag is a boxed Integer, which is why it goes
                    // through toString() before parseInt.
                    listener.onItemClick(view, Integer.parseInt(view.getTag().toString()));
            }
        });

        return holder;
    }

    public static class FacilityViewHolder extends RecyclerView.ViewHolder {

        /**
         * This is the inflated row, the same view that carries the click listener and the position
         * tag.
         */
        View rootView;

        ImageView logo;
        TextView logoName;

        public FacilityViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

    }
}
