/*
 * Shows Feed items, newest first, from a list that the fragment owns and NewsAdapter reads
 * directly; the host fills it through setNewsList and addNews. Either call may come before
 * onCreateView: the list is updated anyway and view work waits until the view exists. Each row and
 * its thumbnail get this fragment as click listener and carry their Feed as tag at bind time, so
 * onClick can pass the tapped item and whether the picture was hit to the host's
 * ViewActionCallback. Pictures load through NetworkImageLoader, with a placeholder shown first.
 * The page asks the portal for data each time it becomes visible, and the inherited scroll
 * listener handles the action bar and paging.
 */
package com.albenia.demoapp.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.callback.ViewActionCallback;
import com.albenia.demoapp.course.Feed;
import com.albenia.demoapp.course.Media;
import com.albenia.demoapp.helper.NetworkImageLoader;
import com.albenia.demoapp.helper.AppConfig;

import java.util.ArrayList;

/**
 * The news page: a list of feed items, newest first. A tap on an item or on its picture goes to
 * the host's ViewActionCallback.
 */
public class NewsFragment extends BaseFragment {

    /**
     * Kept across view rebuilds, so items set before the view exists are shown once it does.
     */
    private final ArrayList<Feed> newsList = new ArrayList<>();
    /**
     * Null before onCreateView; setNewsList and addNews only notify it when it is set.
     */
    private NewsAdapter adapter;
    private RecyclerView newsView;
    private TextView emptyView;

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    /**
     * Each time the page comes into view it asks the portal: everything while nothing is shown,
     * else only what is new.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The request is skipped while HomeActivity has no networkManager; only becoming visible
        // sends one.
        if (isVisibleToUser && HomeActivity.networkManager != null) {
            HomeActivity.networkManager.sendRequest(newsList.isEmpty() ? "news" : "news_update",
                    AppConfig.APP_PORTAL_URL + "/api/1/news/", "GET", null, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        newsView = (RecyclerView) view.findViewById(R.id.news_list);
        emptyView = (TextView) view.findViewById(R.id.news_empty);
        // The inherited layoutManager is read by BaseFragment's scroll listener for paging and by
        // addNews to check the scroll position, so it must be set before either can act.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        newsView.setLayoutManager(layoutManager);
        // A new loader is made with each view, using the same placeholder that onBindViewHolder
        // sets; newsList is passed by reference and this fragment serves as the click listener.
        adapter = new NewsAdapter(new NetworkImageLoader(getActivity(), R.drawable.news_placeholder),
                newsList, this);
        newsView.setAdapter(adapter);
        newsView.addOnScrollListener(scrollListener);
        updateEmptyState();
        return view;
    }

    /**
     * Replaces the shown items with a copy of the given list of Feed.
     */
    @SuppressWarnings("unchecked")
    public void setNewsList(ArrayList list, String scrollType) {
        // The raw list is copied without a type check; its elements are only read as Feed later,
        // in onBindViewHolder and onClick.
        newsList.clear();
        if (list != null) {
            newsList.addAll(list);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    /**
     * Puts the item at the top of the list.
     */
    public void addNews(Feed feed) {
        // Inserting at index 0 keeps the newest item first and shifts every existing row down by
        // one.
        newsList.add(0, feed);
        if (adapter != null) {
            adapter.notifyItemInserted(0);
            // The list is moved only when it was at the top (first visible 0, or -1 with no rows
            // laid out), so a reader at row 5 stays in place while the new item appears above.
            if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() <= 0) {
                newsView.scrollToPosition(0);
            }
        }
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (newsView == null) {
            return;
        }
        boolean empty = newsList.isEmpty();
        newsView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Both the item and its picture carry the Feed as tag; the picture means onMedia.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Views without a Feed tag, or a host without ViewActionCallback, are ignored; the boolean
        // is true only when the tapped view's id is news_thumbnail.
        if (v.getTag() instanceof Feed && getActivity() instanceof ViewActionCallback) {
            ((ViewActionCallback) getActivity()).onViewAction((Feed) v.getTag(),
                    v.getId() == R.id.news_thumbnail, v);
        }
    }

    static class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> {

        private NetworkImageLoader imageLoader;
        private ArrayList<Feed> items;
        private View.OnClickListener clickListener;

        NewsAdapter(NetworkImageLoader imageLoader, ArrayList<Feed> items,
                    View.OnClickListener clickListener) {
            this.imageLoader = imageLoader;
            this.items = items;
            this.clickListener = clickListener;
        }

        @Override
        public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_news, parent, false);
            NewsHolder holder = new NewsHolder(view);
            // The listeners are set once per holder, because the Feed tag set at each bind tells
            // onClick which item was tapped.
            view.setOnClickListener(clickListener);
            holder.thumbnail.setOnClickListener(clickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(NewsHolder holder, int position) {
            Feed feed = items.get(position);
            // The tags are set again at each bind, so a recycled view reports its current item
            // rather than the one it showed before.
            holder.itemView.setTag(feed);
            holder.thumbnail.setTag(feed);
            holder.title.setText(feed.title);
            holder.summary.setText(feed.summary);
            holder.author.setText(feed.author);
            // A recycled view first drops the previous item's picture.
            holder.thumbnail.setImageResource(R.drawable.news_placeholder);
            // A fresh IMAGE Media is built on each bind to carry the feed's thumbnail link to the
            // loader.
            Media media = new Media(Media.MediaType.IMAGE);
            media.link = feed.thumbnail;
            imageLoader.display(media, holder.thumbnail);
        }

        @Override
        public int getItemCount() {
            // items is the fragment's final list, never null.
            return items.size();
        }

        static class NewsHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView summary;
            TextView author;
            ImageView thumbnail;

            NewsHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.news_title);
                summary = (TextView) view.findViewById(R.id.news_summary);
                author = (TextView) view.findViewById(R.id.news_author);
                thumbnail = (ImageView) view.findViewById(R.id.news_thumbnail);
            }
        }
    }
}
