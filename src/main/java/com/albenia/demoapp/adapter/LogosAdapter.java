/*
 * Binds a list of Media logos to RecyclerView rows, one ImageView per row, loading each image
 * through a single NetworkImageLoader set to FIT_CENTER. A positive itemWidth is applied to each
 * row's image as the row is created.
 */
package com.albenia.demoapp.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albenia.demoapp.app.R;
import com.albenia.demoapp.course.Media;
import com.albenia.demoapp.helper.NetworkImageLoader;

import java.util.ArrayList;

/**
 * Shows the logos of the companies that hire from the college.
 */
public class LogosAdapter extends RecyclerView.Adapter<LogosAdapter.LogoViewHolder> {

    private Activity activity;
    private ArrayList<Media> logos;
    private int itemWidth;
    /**
     * One loader, created in the constructor, serves every row.
     */
    private NetworkImageLoader imageLoader;

    /**
     * itemWidth is the width of one logo in pixels; 0 or less (the list not laid out yet) keeps
     * the layout's own width.
     */
    public LogosAdapter(Activity activity, ArrayList<Media> logos, int itemWidth) {
        this.activity = activity;
        this.logos = logos;
        this.itemWidth = itemWidth;
        imageLoader = new NetworkImageLoader(activity, 0);
        imageLoader.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return logos == null ? 0 : logos.size();
    }

    @Override
    public LogoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_logo, parent, false);
        LogoViewHolder holder = new LogoViewHolder(view);
        // Width is set once per holder at creation, since holders are reused across positions;
        // itemWidth 200 makes every logo 200 px wide.
        if (itemWidth > 0) {
            ViewGroup.LayoutParams params = holder.logo.getLayoutParams();
            params.width = itemWidth;
            holder.logo.setLayoutParams(params);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(LogoViewHolder holder, int position) {
        // The loader puts the Media at this position into the recycled row's image view.
        imageLoader.display(logos.get(position), holder.logo);
    }

    public static class LogoViewHolder extends RecyclerView.ViewHolder {

        ImageView logo;

        public LogoViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.company_logo);
        }
    }
}
