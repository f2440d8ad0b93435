/*
 * Lists Media items as video rows. Each row shows the item's tag as its title and a thumbnail URL
 * derived from the item's link. Tapping the title, the thumbnail or the play button opens the
 * original link with an ACTION_VIEW intent. extractThumbnailUrl pulls a video id out of the link
 * with a regex and builds a YouTube image URL from it. Each clickable view stores its row position
 * in its tag, which lets the shared openVideo find the right item.
 */
package com.albenia.demoapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.albenia.demoapp.app.R;
import com.albenia.demoapp.course.Media;
import com.albenia.demoapp.helper.NetworkImageLoader;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoAdapter extends RecyclerView.Adapter {

    Activity activity;
    ArrayList<Media> items;
    NetworkImageLoader imageLoader;

    public VideoAdapter(Activity act, ArrayList<Media> list) {
        items = list;
        activity = act;
        imageLoader = new NetworkImageLoader(activity, R.drawable.ic_video_default);
        imageLoader.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    private String extractThumbnailUrl(String videoUrl) {

        Pattern pattern = Pattern.compile( "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*" );
        Matcher matcher = pattern.matcher(videoUrl);

        // A link with none of those markers leaves this null, and the null is what reaches the
        // image loader.
        String thumbURL = null;
        if(matcher.find()) {
            String id = matcher.group();
            thumbURL = String.format("http://img.youtube.com/vi/%s/hqdefault.jpg", id);
        }

        return thumbURL;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideo((VideoViewHolder)holder, position);
    }

    public void bindVideo(VideoViewHolder holder, final int position) {

        Media m = items.get(position);
        holder.title.setText(m.tag);

        // Building a separate Media that copies only the type and swaps in the thumbnail URL
        // leaves the stored item's link as the video URL, which openVideo needs.
        Media tempMedia = new Media(m.type);
        tempMedia.link = extractThumbnailUrl(m.link);

        imageLoader.display(tempMedia, holder.thumbnail);

        // The tags are reset on every bind so that a recycled holder reports its current position,
        // not the one it had before.
        holder.title.setTag(position);
        holder.thumbnail.setTag(position);
        holder.playButton.setTag(position);
    }

    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity)
                .inflate(R.layout.item_home_image, parent, false);

        VideoViewHolder holder = new VideoViewHolder(view);

        holder.thumbnail = (ImageView) view.findViewById(R.id.home_image);
        holder.playButton = (ImageButton) view.findViewById(R.id.home_image_default_icon);
        holder.title = (TextView) view.findViewById(R.id.home_tag);

        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is an Integer set in bindVideo and is unboxed here to an int position.
                openVideo((Integer) view.getTag());
            }
        });

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideo((Integer) view.getTag());
            }
        });
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideo((Integer) view.getTag());
            }
        });

        return holder;
    }

    public void openVideo(int position) {
        // This uses the item's original link, not the thumbnail URL. If no app can handle the
        // intent, startActivity throws ActivityNotFoundException.
        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(items.get(position).link));
        activity.startActivity(viewIntent);
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageButton playButton;
        TextView title;

        public VideoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
