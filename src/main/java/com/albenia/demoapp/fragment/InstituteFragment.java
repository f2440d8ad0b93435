/*
 * Hosts a ViewPager of tab pages built by TabPagerAdapter and forwards chat, news, question and
 * course-apply data from the host HomeActivity to that adapter. Page changes and resumes are
 * reported back to HomeActivity, which sets the title, action bar and options menu. A one-time
 * touch tutorial overlay is shown until the user taps it, recorded in shared preferences under
 * "user_touch". moveToPreviousPage gives the host a back-navigation step through the pages.
 */
package com.albenia.demoapp.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.adapter.TabPagerAdapter;
import com.albenia.demoapp.app.DemoApp;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.helper.AppConfig;
import com.albenia.demoapp.course.Batch;
import com.albenia.demoapp.course.Detail;
import com.albenia.demoapp.course.FeatureItem;
import com.albenia.demoapp.course.Feed;
import com.albenia.demoapp.utils.Utils;

import java.util.ArrayList;

public class InstituteFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private ViewPager pager;

    /**
     * Loaded from shared preferences in onCreateView and set to true when the tutorial overlay is
     * dismissed.
     */
    public boolean userTouched = false;

    private void markUserTouched() {
        // The guard means preferences are written at most once per instance.
        if (!userTouched) {
            userTouched = true;
            SharedPreferences settings = getActivity().getSharedPreferences(this.getString(R.string.SHARED_PREFS), Context.MODE_PRIVATE);
            settings.edit().putBoolean("user_touch", true).apply();
        }
    }

    private void notifyActivityPage() {
        // map the activity page toolbars with the slide pages
        HomeActivity parent = (HomeActivity) getActivity();
        if (parent != null && pager != null) {
            parent.updateTitle(pager.getCurrentItem());
        }
    }

    /* Fragment Related Actions */
    public InstituteFragment() {
        // Required empty public constructor
    }

    public static InstituteFragment newInstance() {
        InstituteFragment fragment = new InstituteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /* Create Related*/

    private TabPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_institute, container, false);

        SharedPreferences settings = getActivity().getSharedPreferences(this.getString(R.string.SHARED_PREFS), Context.MODE_PRIVATE);
        userTouched = settings.getBoolean("user_touch", false);

        pager = (ViewPager) root.findViewById(R.id.pager);

        if (adapter == null) {
            adapter = new TabPagerAdapter(getChildFragmentManager(), (HomeActivity) getActivity());
        }
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);

        // The overlay consumes its first tap, hides itself and removes its own listener, so
        // dismissal happens only once.
        if (!userTouched) {
            root.findViewById(R.id.touch_tutorial_layout).setVisibility(View.VISIBLE);
            root.findViewById(R.id.touch_tutorial_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    markUserTouched();

                    v.setOnClickListener(null);
                }
            });
        } else {
            root.findViewById(R.id.touch_tutorial_layout).setVisibility(View.GONE);
        }

        return root;
    }


    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
    }

    /**
     * Not null-checked like most forwarders here, so it must only be called after onCreateView has
     * created the adapter; setNewsList and setQuestions have the same requirement.
     */
    public void setGroupChatHeader(FeatureItem group) {
        adapter.refreshGroupChat(group);
    }

    public void addGroupChatMessage(Detail message) {
        if (adapter != null)
            adapter.addGroupChatMessage(message);
    }



    public void addNews(Feed feed) {
        if (adapter != null)
            adapter.addNews(feed);
    }

    public void addQuestion(Batch question) {
        if (adapter != null)
            adapter.addQuestion(question);
    }

    public void setGroupChatMessages(ArrayList<Detail> messages) {

        if (adapter != null) {
            adapter.setGroupChatList(messages);
        }
    }

    public void setNewsList(ArrayList<Feed> feeds, String scrollType) {
        adapter.setNewsList(feeds, scrollType);
    }

    public void setCourseApplied(boolean applied, int courseId) {
        if (adapter != null) {
            adapter.setCourseApplied(applied, courseId);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each page change updates the title, shows the action bar, rebuilds the menu and hides
        // the keyboard; when DemoApp.tracker is set, the new title is also sent as a screen view.
        HomeActivity parent = (HomeActivity) getActivity();
        if (parent != null) {
            CharSequence title = parent.updateTitle(position);
            parent.showActionBar();
            parent.invalidateOptionsMenu();
            Utils.hideKeyboard(parent);

            if (DemoApp.tracker != null) {
                DemoApp.tracker.setScreenName(title.toString());
                DemoApp.tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    /**
     * Returns the page index from before any move; for example, on page 3 it moves to 2 and
     * returns 3, and on page 0 it returns 0 without moving.
     */
    public int moveToPreviousPage() {
        int currentPage = pager.getCurrentItem();
        if (currentPage >= 1) {
            // On page 9 while AppConfig.ready is false, going back happens only when
            // adapter.handleApplyNowBackPress() is false; with no adapter the page stays.
            if (currentPage == 9 &&  !AppConfig.ready) {
                if (adapter == null) {
                    return currentPage;
                }
                if (!adapter.handleApplyNowBackPress()) {
                    pager.setCurrentItem(currentPage - 1);
                }
            } else {
                pager.setCurrentItem(currentPage - 1);
            }
        }
        return currentPage;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setQuestions(ArrayList<Batch> questions, String nextPageUrl) {
        adapter.setQnaList(questions, nextPageUrl);
    }

    public void setCurrentPage(int i) {
        if (pager != null) {
            // Jumps with no smooth-scroll animation, and does nothing if the view has not been
            // created.
            pager.setCurrentItem(i, false);
        }
    }

    public void notifyQuestionInserted(int position) {
        if (adapter != null) {
            adapter.notifyQuestionInserted(position);
        }
    }

    public void notifyQuestionChanged(int position) {
        if (adapter != null) {
            adapter.notifyQuestionChanged(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {
            // Registers this fragment as HomeActivity's current one each time; only page index 5
            // also triggers hideActionBar.
            activity.currentFragment = this;
            activity.closeDrawer();
            activity.setApplyButtonVisible(true);
            activity.invalidateOptionsMenu();
            // Refreshes the title from the current page on resume as well as in onPageSelected.
            notifyActivityPage();

            if (pager != null && pager.getCurrentItem() == 5) {
                activity.hideActionBar();
            }
        }

    }
}
