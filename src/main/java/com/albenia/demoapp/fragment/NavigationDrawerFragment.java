/*
 * Runs the app's navigation drawer: a fixed ten-row list, a privacy-policy link, and an
 * ActionBarDrawerToggle that ties the drawer to the support action bar. The host activity must
 * implement NavigationDrawerCallbacks, which onAttach checks. It must also call setUp, which fills
 * drawerLayout, fragmentContainerView and drawerToggle; isDrawerOpen, selectItem, the menu
 * handlers and setDrawerEnabled use these fields. A row tap goes through selectItem, which records
 * the position, checks the row, closes the drawer and notifies the activity. The selected row is
 * kept across recreation through the saved-state bundle. A shared preference records that the
 * drawer has been opened once, so the drawer stops opening by itself after that.
 */
package com.albenia.demoapp.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.adapter.NavDrawerAdapter;
import com.albenia.demoapp.helper.AppConfig;
import com.albenia.demoapp.helper.NetworkImageLoader;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.utils.Utils;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Key in the default SharedPreferences; the value is set to true the first time the drawer
     * opens while the fragment is added.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Bundle key for the highlighted row; it is written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private boolean userLearnedDrawer;

    /**
     * True only when onCreate received a saved bundle; it stops setUp from opening the drawer by
     * itself after recreation.
     */
    private boolean fromSavedInstanceState;

    /**
     * The attached activity, cast in onAttach and cleared in onDetach, so selectItem skips the
     * notification while detached.
     */
    private NavigationDrawerCallbacks callbacks;

    private ActionBarDrawerToggle drawerToggle;

    /**
     * The drawer's own view, found in the activity by id in setUp; it is the target for opening,
     * closing and isDrawerOpen.
     */
    private View fragmentContainerView;

    private DrawerLayout drawerLayout;

    private AbsListView drawerListView;

    /**
     * Row index into the ten entries; it is 0 (HOME) unless restored from saved state.
     */
    private int currentSelectedPosition = 0;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // getInt returns 0 if the key is absent.
            currentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedInstanceState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        drawerListView = (AbsListView) rootView.findViewById(R.id.navigation_grid);

        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        TextView privacy_policy_text = (TextView)rootView.findViewById(R.id.text_view_privacy);
        privacy_policy_text.setClickable(true);
        privacy_policy_text.setMovementMethod(LinkMovementMethod.getInstance());
        // AppConfig.instituteId is concatenated into the link's query; the LinkMovementMethod set
        // above makes the anchor respond to taps.
        String text = " <a href='https://m.campus-guide.example/privacy-policy/?institute_id="+ AppConfig.instituteId+"/'> Privacy Policy </a>";
        privacy_policy_text.setText(Html.fromHtml(text));

        // Each row is a label with an empty second string. A row's index here is the position
        // passed to onNavigationDrawerItemSelected; for example, ADMISSION is 1 and APPLY NOW is
        // 9.
        drawerListView.setAdapter(new NavDrawerAdapter(getActivity(),  new String[][]{
                {"HOME",""},
                {"ADMISSION",""},
                {"COURSES",""},
                {"INFRASTRUCTURE",""},
                {"PLACEMENTS", ""},
                {"GROUP CHAT", ""},
                {"CAMPUS LIFE", ""},
                {"NEWS", ""},
                {"QNA", ""},
                {"APPLY NOW", ""}
        }));
        // Reapplies the restored or default selection to the freshly built list.
        drawerListView.setItemChecked(currentSelectedPosition, true);
        return rootView;
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the drawer layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    /**
     * The host must be an AppCompatActivity with a support action bar. fragmentId is the id, in
     * the activity's layout, of the view that holds this drawer.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        android.support.v7.app.ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                drawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Utils.hideKeyboard(NavigationDrawerFragment.this.getActivity());
                // The drawer background is set on every opening, using the same banner source as
                // the content fragments.
                if(HomeActivity.blurredBanner != null){
                    drawerView.setBackground(new BitmapDrawable(NavigationDrawerFragment.this.getResources(), HomeActivity.blurredBanner));
                }
                else {
                    NetworkImageLoader loader = new NetworkImageLoader(NavigationDrawerFragment.this.getActivity(), 0);
                    loader.display(HomeActivity.bannerMedia, drawerView);
                }
                // When isAdded() is false this returns early, so the learned flag is not saved and the menu
                // is not rebuilt.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                // The flag is persisted only on the first opening; apply() writes the preference
                // without blocking.
                if (!userLearnedDrawer) {
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                // The options menu is rebuilt so onCreateOptionsMenu sees the new drawer state.
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Utils.hideKeyboard(NavigationDrawerFragment.this.getActivity());
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };

        // First-run hint: the drawer opens by itself until the user has opened it once, and not
        // when restored from saved state.
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            drawerLayout.openDrawer(fragmentContainerView);
        }

        // syncState is posted so that it runs after the drawer layout has settled its restored
        // state, keeping the indicator in step with it.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * The null checks let a selection be recorded even before the view or setUp exists.
     */
    private void selectItem(int position) {
        currentSelectedPosition = position;
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            // The cast failure is rethrown with a message naming the required interface.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment contribute to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, currentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Requires setUp to have run, because drawerToggle is created there.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While the drawer is open, the menu shows only the global items, and the action bar shows
        // the app name as its title.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When HomeActivity's flag is true, the toggle may consume the item, which happens for the
        // home button, and that opens or closes the drawer. When the flag is false, the toggle is
        // skipped once and the flag is set back to true, so the next selection reaches the toggle
        // again.
        if (((HomeActivity)getActivity()).drawerToggleEnabled) {
            if (drawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }

        if (!((HomeActivity)getActivity()).drawerToggleEnabled) {
            ((HomeActivity)getActivity()).drawerToggleEnabled = true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showGlobalContextActionBar() {
        android.support.v7.app.ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    private android.support.v7.app.ActionBar getActionBar() {
        return ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
    }


    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * false locks the drawer closed and hides the indicator; true unlocks it and shows the
     * indicator. In both cases syncState redraws the indicator. This requires setUp to have run.
     */
    public void setDrawerEnabled(boolean enable) {
        if(enable) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.syncState();
        }
        else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.syncState();
        }
    }
}
