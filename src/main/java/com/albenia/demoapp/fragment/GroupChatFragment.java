/*
 * Shows a group's header above a chat list, both fed by the host through refreshGroupChat,
 * setMessageList and addMessage. The messages live in a list that the fragment owns and
 * MessageAdapter reads directly, so each update changes that list and then notifies the adapter.
 * These calls may arrive before onCreateView: they still update the fields but skip view work
 * while views are null, and onCreateView then binds the header and empty state. Requests go out
 * through HomeActivity.networkManager whenever the page becomes visible, and the inherited scroll
 * listener handles the action bar and paging.
 */
package com.albenia.demoapp.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.course.Detail;
import com.albenia.demoapp.course.FeatureItem;
import com.albenia.demoapp.helper.AppConfig;

import java.util.ArrayList;

/**
 * The group chat page: the group's name and member count above its messages, oldest first.
 * A message is a Detail: title = sender, description = text, subtitle = time.
 */
public class GroupChatFragment extends BaseFragment {

    /**
     * Kept across view rebuilds, so data set before the view exists is shown once it does.
     */
    private final ArrayList<Detail> messages = new ArrayList<>();
    /**
     * Null until refreshGroupChat is called; until then bindGroup leaves the header as inflated.
     */
    private FeatureItem group;
    /**
     * Null before onCreateView; the update methods check it before notifying.
     */
    private MessageAdapter adapter;
    private RecyclerView chatView;
    private TextView emptyView;
    private TextView nameView;
    private TextView membersView;

    public static GroupChatFragment newInstance() {
        return new GroupChatFragment();
    }

    /**
     * Each time the page comes into view it asks the portal: everything while nothing is shown,
     * else only what is new.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The request is skipped while HomeActivity has no networkManager, and only a change to
        // visible sends one.
        if (isVisibleToUser && HomeActivity.networkManager != null) {
            HomeActivity.networkManager.sendRequest(messages.isEmpty() ? "group_chat" : "group_chat_update",
                    AppConfig.APP_PORTAL_URL + "/api/1/group-chat/", "GET", null, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_chat, container, false);
        nameView = (TextView) view.findViewById(R.id.group_name);
        membersView = (TextView) view.findViewById(R.id.group_members);
        chatView = (RecyclerView) view.findViewById(R.id.chat_list);
        emptyView = (TextView) view.findViewById(R.id.chat_empty);
        // The inherited layoutManager is what BaseFragment's scroll listener reads to detect the
        // last row, so it must be set before that listener is added.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        chatView.setLayoutManager(layoutManager);
        // The adapter holds the same list object, not a copy, so later changes to messages show
        // after a notify call.
        adapter = new MessageAdapter(messages);
        chatView.setAdapter(adapter);
        chatView.addOnScrollListener(scrollListener);
        // The group and messages may have been set before this view existed; these calls show them
        // now.
        bindGroup();
        updateEmptyState();
        return view;
    }

    /**
     * Sets the header: the group's name and its member count.
     */
    public void refreshGroupChat(FeatureItem item) {
        group = item;
        bindGroup();
    }

    /**
     * Replaces the shown messages with a copy of the given list.
     */
    public void setMessageList(ArrayList<Detail> list) {
        // Clearing and refilling keeps the one list instance the adapter holds; assigning a new
        // list would leave the adapter showing the old one.
        messages.clear();
        if (list != null) {
            messages.addAll(list);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    /**
     * Appends the message at the end and scrolls to it.
     */
    public void addMessage(Detail message) {
        messages.add(message);
        if (adapter != null) {
            // The new row is the last index; for example, with 4 messages it is inserted at and
            // scrolled to position 3. chatView is set in onCreateView together with adapter, so it
            // is non-null here.
            adapter.notifyItemInserted(messages.size() - 1);
            chatView.scrollToPosition(messages.size() - 1);
        }
        updateEmptyState();
    }

    private void bindGroup() {
        // nameView and membersView are set together in onCreateView, so checking nameView covers
        // both.
        if (nameView == null || group == null) {
            return;
        }
        nameView.setText(group.name);
        // Plain concatenation with no plural handling, e.g. 12 gives "12 members".
        membersView.setText(group.members + " members");
    }

    private void updateEmptyState() {
        // emptyView is set together with chatView, so one check covers both.
        if (chatView == null) {
            return;
        }
        boolean empty = messages.isEmpty();
        // Exactly one of the list and the empty text is visible at a time.
        chatView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    static class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {

        private ArrayList<Detail> items;

        MessageAdapter(ArrayList<Detail> items) {
            this.items = items;
        }

        @Override
        public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message, parent, false);
            return new MessageHolder(view);
        }

        @Override
        public void onBindViewHolder(MessageHolder holder, int position) {
            Detail message = items.get(position);
            holder.sender.setText(message.getTitle());
            holder.text.setText(message.getDescription());
            holder.time.setText(message.getSubtitle());
        }

        @Override
        public int getItemCount() {
            // items is the fragment's final list, never null, so no null check is needed.
            return items.size();
        }

        static class MessageHolder extends RecyclerView.ViewHolder {
            TextView sender;
            TextView text;
            TextView time;

            MessageHolder(View view) {
                super(view);
                sender = (TextView) view.findViewById(R.id.message_sender);
                text = (TextView) view.findViewById(R.id.message_text);
                time = (TextView) view.findViewById(R.id.message_time);
            }
        }
    }
}
