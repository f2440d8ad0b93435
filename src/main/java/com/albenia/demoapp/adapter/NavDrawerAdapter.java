/*
 * Backs a navigation drawer list whose rows come from string arrays. Each row's label is the first
 * element of its array, and its icon is a fixed drawable chosen by the row's index. A
 * SectionViewHolder is kept in each row's tag, so findViewById runs only when a row is first
 * inflated; recycled rows reuse it.
 */
package com.albenia.demoapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albenia.demoapp.app.R;
import com.albenia.demoapp.helper.NetworkImageLoader;

import java.util.ArrayList;

public class NavDrawerAdapter extends BaseAdapter {

    private ArrayList<String[]> sections;
    private Context   context;
    NetworkImageLoader imageLoader;


    public NavDrawerAdapter(Context ctx, String[][] sec) {

        this.context = ctx;
        // The outer array's rows are copied into a new list, but each inner array is shared with
        // the caller.
        sections = new ArrayList<String[]>();
        for (String[] s : sec)
            sections.add(s);

        // The constructor throws ClassCastException unless ctx is an Activity.
        imageLoader = new NetworkImageLoader((Activity)context, 0);
    }

    public String[] getSection(int i) {
        return sections.get(i);
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        return getSection(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so position 3 has id 3.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        SectionViewHolder holder;

        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_nav_drawer, viewGroup, false);

            holder = new SectionViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.section_image);
            holder.label = (TextView) view.findViewById(R.id.section_label);

            view.setTag(holder);
        }
        else {
            // A recycled row still holds the holder it was given when it was first inflated.
            holder = (SectionViewHolder) view.getTag();
        }

        String[] info = getSection(i);

        // Icons depend only on the index, not on the section's strings. Indices 0 to 9 each have
        // one drawable, and a row at 10 or above sets no icon, so it keeps whatever the layout or
        // the recycled view last showed.
        if (i == 0) {
            holder.icon.setImageResource(R.drawable.ic_home);
        } else if (i == 1) {
            holder.icon.setImageResource(R.drawable.ic_admission);
        } else if (i == 2) {
            holder.icon.setImageResource(R.drawable.ic_cources);
        } else if (i == 3) {
            holder.icon.setImageResource(R.drawable.ic_infrastructure);
        } else if (i == 4) {
            holder.icon.setImageResource(R.drawable.ic_placement);
        } else if (i == 5) {
            holder.icon.setImageResource(R.drawable.ic_group_chat);
        } else if (i == 6) {
            holder.icon.setImageResource(R.drawable.ic_campus_life);
        } else if (i == 7) {
            holder.icon.setImageResource(R.drawable.ic_news);
        } else if (i == 8) {
            holder.icon.setImageResource(R.drawable.ic_qna);
        } else if (i == 9) {
            holder.icon.setImageResource(R.drawable.ic_apply);
        }

        // An empty inner array makes info[0] throw ArrayIndexOutOfBoundsException.
        holder.label.setText(info[0]);

        return view;
    }

    private static class SectionViewHolder {
        ImageView icon;
        TextView  label;
    }
}
