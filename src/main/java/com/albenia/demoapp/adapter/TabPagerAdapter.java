/*
 * Builds HomeActivity's tab pages and relays data the activity receives to the pages that display
 * it. Most pages are created with a value that activity.getInfoValue returns for a fixed key. The
 * pages for courses, group chat, news and Q&A, and the apply-now page, are kept in fields so later
 * calls can reach them. Those fields are filled when getItem creates a page and again when
 * instantiateItem returns one, including pages restored from saved state. Each forwarding method
 * sends its data or call to the kept page.
 */
package com.albenia.demoapp.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.fragment.AdmissionFragment;
import com.albenia.demoapp.fragment.ApplyNowFragment;
import com.albenia.demoapp.fragment.CampusFragment;
import com.albenia.demoapp.fragment.CollegeHomeFragment;
import com.albenia.demoapp.fragment.CoursesFragment;
import com.albenia.demoapp.fragment.GroupChatFragment;
import com.albenia.demoapp.fragment.InfrastructureFacilityFragment;
import com.albenia.demoapp.fragment.InstituteQnaFragment;
import com.albenia.demoapp.fragment.NewsFragment;
import com.albenia.demoapp.fragment.PlacementFragment;
import com.albenia.demoapp.course.Batch;
import com.albenia.demoapp.course.Detail;
import com.albenia.demoapp.course.FeatureItem;
import com.albenia.demoapp.course.Feed;

import java.util.ArrayList;

/**
 * Serves ten fixed tabs. Positions 0 to 9 each map to one fragment type, and getCount() must stay equal
 * to that count.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The activity supplies the info values read in getItem and owns this adapter.
     */
    private HomeActivity activity;
    /**
     * These fields hold the page shown for tabs that get data pushed to them later. Each stays null
     * until instantiateItem() gives its position, and every refresh or set method below silently
     * drops the update while it is null.
     */
    private ApplyNowFragment applyNowFragment = null;
    private NewsFragment newsFragment = null;
    private InstituteQnaFragment qnaFragment = null;
    private GroupChatFragment groupChatFragment = null;
    private CoursesFragment coursesFragment = null;

    public TabPagerAdapter(FragmentManager fm, HomeActivity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {

        android.support.v4.app.Fragment fragment = null;

        // The key depends on the position: position 3 reads "campus" while position 6 reads
        // "campus_life". Positions 5, 7 and 8 take no value.
        switch (position) {
            case 0:
                fragment = CollegeHomeFragment.newInstance(activity.getInfoValue("about_college"));
                break;

            case 1:
                fragment = AdmissionFragment.newInstance(activity.getInfoValue("admission"));
                break;

            case 2:
                // The field and the returned page are the same instance, so data pushed through
                // setCourseApplied reaches the page on screen.
                coursesFragment = CoursesFragment.newInstance(activity.getInfoValue("courses"));
                fragment = coursesFragment;
                break;

            case 3:
                fragment = InfrastructureFacilityFragment.newInstance(activity.getInfoValue("campus"));
                break;

            case 4:
                fragment = PlacementFragment.newInstance(activity.getInfoValue("placements"));
                break;

            case 5:
                groupChatFragment=GroupChatFragment.newInstance();
                fragment =groupChatFragment;
                break;

            case 6:
                fragment = CampusFragment.newInstance(activity.getInfoValue("campus_life"));
                break;
            case 7:
                newsFragment = NewsFragment.newInstance();
                fragment = newsFragment;
                break;
            case 8:
                qnaFragment = InstituteQnaFragment.newInstance();
                fragment = qnaFragment;
                break;
            case 9:
                // The apply-now page is given the same "about_college" value as the home tab at
                // position 0.
                applyNowFragment = ApplyNowFragment
                        .newInstance(activity.getInfoValue("about_college"));
                fragment = applyNowFragment;
                break;
            default:
                fragment = CollegeHomeFragment.newInstance(activity
                        .getInfoValue("about_college"));
        }

        // Every page created here is written to the log at error level.
        Log.e(" fragment Object ", "fragment " + fragment);

        return fragment;
    }

    /**
     * Pages restored with the screen come back from the saved state without getItem(), so the
     * kept fields are set from what is shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns either a fragment the manager already holds or a new one from
        // getItem. The checks below then point each field at the instance that is actually in use.
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof CoursesFragment) coursesFragment = (CoursesFragment) fragment;
        if (fragment instanceof GroupChatFragment) groupChatFragment = (GroupChatFragment) fragment;
        if (fragment instanceof NewsFragment) newsFragment = (NewsFragment) fragment;
        if (fragment instanceof InstituteQnaFragment) qnaFragment = (InstituteQnaFragment) fragment;
        if (fragment instanceof ApplyNowFragment) applyNowFragment = (ApplyNowFragment) fragment;
        return fragment;
    }

    public void refreshGroupChat(FeatureItem group) {
        // Like every forwarding method below, this does nothing until the group chat page has been
        // created or restored.
        if(groupChatFragment != null)
            groupChatFragment.refreshGroupChat(group);
    }

    public void addGroupChatMessage(Detail message) {
        if(groupChatFragment != null)
            groupChatFragment.addMessage(message);

    }
    public void addNews(Feed feed) {
        if(newsFragment != null)
            newsFragment.addNews(feed);
    }

    public void addQuestion(Batch question) {
        if(qnaFragment != null)
            qnaFragment.addQuestion(question);
    }

    public void setGroupChatList(ArrayList<Detail> list){
        if(groupChatFragment != null)
            groupChatFragment.setMessageList(list);
    }

    /**
     * The raw list and the scroll type are passed on unchanged to the news page.
     */
    public void setNewsList(ArrayList m, String scrollType) {
        if(newsFragment != null)
            newsFragment.setNewsList(m, scrollType);
    }

    public void setCourseApplied(boolean applied, int courseId){
        if(coursesFragment != null)
            coursesFragment.setCourseApplied(applied, courseId);
    }



    @Override
    public int getCount() {
        // Must match cases 0 to 9 in getItem(). A larger count would add extra home tabs through the
        // default branch.
        return 10;
    }

    /**
     * The next page URL is handed to the Q&A page along with the list.
     */
    public void setQnaList(ArrayList qnaList, String nextPageUrl) {
        if(qnaFragment != null)
            qnaFragment.setQuestions(qnaList, nextPageUrl);
    }

    public void notifyQuestionInserted(int position) {
        // Unlike notifyQuestionChanged, this forwards without checking whether the page's view is
        // ready.
        if(qnaFragment != null)
            qnaFragment.notifyItemInserted(position);
    }

    public void notifyQuestionChanged(int position) {

        // The change is dropped unless the Q&A page exists and reports its view as ready.
        if(qnaFragment != null)
            if(qnaFragment.isViewReady())
                qnaFragment.notifyItemChanged(position);
    }

    public boolean handleApplyNowBackPress() {
        // Returns false when no apply-now page exists; otherwise returns whatever that page's
        // handleBackPress returns.
        return applyNowFragment!=null?applyNowFragment.handleBackPress():false;
    }
}
