/*
 * Shows a host activity's courses grouped by level: the JSON array passed in at creation is parsed
 * into levels, and up to five level tabs appear above one list of courses. onCreate parses the
 * levels and marks courses whose ids are stored as applied; onCreateView then builds the tabs and
 * an empty adapter; onResume restores the saved tab and fills the adapter. Tabs are numbered from
 * the end of the levels list, so tab 1 shows the last level. The chosen tab number is kept in
 * selectedLevel and saved to shared preferences in onPause.
 */
package com.albenia.demoapp.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.adapter.CourseAdapter;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.helper.NetworkImageLoader;
import com.albenia.demoapp.course.Course;
import com.albenia.demoapp.course.CourseGroup;
import com.albenia.demoapp.course.CourseLevel;
import com.albenia.demoapp.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CoursesFragment extends BaseFragment {

    /**
     * Raw JSON array of levels, read from the arguments in onCreate before loadCourses parses it.
     */
    private String coursesJson;

    /**
     * Parsed levels, filled by loadCourses; tabs and selectLevel read it from the end backwards.
     */
    private ArrayList<CourseLevel> levels;
    private CourseAdapter adapter;

    /**
     * One-based tab number counted from the end of levels; 1 selects the last level.
     */
    private int selectedLevel = 1;

    public CoursesFragment() {
        // Required empty public constructor
    }

    /**
     * Sets the icon and caption of one tab by comparing the level name, ignoring case, with the
     * level strings; imge and text are view ids inside v. Diploma and certificate share the
     * graduate icon, and a name that matches none of the strings leaves the tab as the layout
     * defines it.
     */
    private void bindLevel(CourseLevel l, View v, int imge,int text) {
        if(l.level.equalsIgnoreCase(getString(R.string.level_pg))) {
            ((ImageView)v.findViewById(imge)).setImageResource(R.drawable.ic_post_graduate);
            ((TextView)v.findViewById(text)).setText(getString(R.string.level_pg));
        }else if(l.level.equalsIgnoreCase(getString(R.string.level_ug))) {
            ((ImageView)v.findViewById(imge)).setImageResource(R.drawable.ic_graduate);
            ((TextView)v.findViewById(text)).setText(getString(R.string.level_ug));
        }else if(l.level.equalsIgnoreCase(getString(R.string.level_diploma))) {
            ((ImageView)v.findViewById(imge)).setImageResource(R.drawable.ic_graduate);
            ((TextView)v.findViewById(text)).setText(getString(R.string.diploma));
        }else if(l.level.equalsIgnoreCase(getString(R.string.level_certificate))) {
            ((ImageView)v.findViewById(imge)).setImageResource(R.drawable.ic_graduate);
            ((TextView)v.findViewById(text)).setText(getString(R.string.certificate));
        }else if(l.level.equalsIgnoreCase(getString(R.string.level_phd))) {
            ((ImageView)v.findViewById(imge)).setImageResource(R.drawable.ic_phd);
            ((TextView)v.findViewById(text)).setText(getString(R.string.phd));
        }
    }

    /**
     * Bundle key under which newInstance stores the JSON and onCreate reads it back.
     */
    private static final String ARG_COURSES = "param1";

    /**
     * Builds the fragment with its JSON in the arguments, so the JSON is read again when the
     * fragment is re-created from its arguments.
     */
    public static CoursesFragment newInstance(String coursesJson) {
        CoursesFragment fragment = new CoursesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COURSES, coursesJson);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Parses coursesJson into levels and prepares them for display; it needs a HomeActivity host,
     * whose JsonFactory it creates on first use and reuses after that.
     */
    private void loadCourses() {
        levels = new ArrayList<>();

        try {

            if(((HomeActivity)getActivity()).parser == null) {
                ((HomeActivity) getActivity()).parser = new JsonFactory();
            }

            // Parsing reads the string handed in at creation; an IOException is only logged,
            // leaving levels with whatever was parsed before it.
            JsonParser parser = ((HomeActivity)getActivity()).parser.createParser(coursesJson);
            // skip the opening token of the array
            parser.nextToken();

            // Each turn moves to the next element's start token, which CourseLevel.fromJson reads
            // from; for "[]" the loop ends at once and levels stays empty.
            while(parser.nextToken() != JsonToken.END_ARRAY) {
                CourseLevel level = CourseLevel.fromJson(parser);
                levels.add(level);
            }

            SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.SHARED_PREFS), Context.MODE_PRIVATE);
            // Ids the user has applied to are kept as strings and parsed to int for each
            // comparison.
            Set<String> courses = prefs.getStringSet("applied_courses_id", new HashSet<String>());

            CourseLevel pg = null;
            int levelSize = levels.size();

            for(int i = 0; i < levelSize; ++i) {
                CourseLevel level = levels.get(i);
                ArrayList<CourseGroup> groups = level.courseGroups;
                if(groups != null) {
                    int groupSize = groups.size();
                    for(int j = 0; j < groupSize; ++j) {
                        CourseGroup g = groups.get(j);
                        int courseSize = g.courses.size();
                        for(int k = 0; k < courseSize; ++k) {
                            Course course = g.courses.get(k);
                            // The label is set before the groups are merged below, so each course
                            // keeps its own group's name.
                            course.setLabel(g.name);

                            if(courses != null && courses.size() > 0) {
                                for(String s : courses) {
                                    if(Integer.parseInt(s) == course.id) {
                                        course.applied = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // Courses of every later group are appended to the first group, making
                        // group 0 hold the whole level; selectLevel shows only group 0.
                        if(j!=0) {
                            groups.get(0).courses.addAll(groups.get(j).courses);
                        }
                    }
                }

                if(level.level.equalsIgnoreCase(getString(R.string.level_pg))) {
                    pg = level;
                }
            }

            // Moves the postgraduate level to the end of the list, so it lands on tab 1. With [pg,
            // ug, diploma], removing gives [ug, diploma] and adding at index 2 gives [ug, diploma,
            // pg].
            if(pg != null && levels != null && levels.size() >= 2) {
                levels.remove(pg);
                levels.add(levelSize-1,pg);
            }
        } catch (IOException e) {
            Utils.logError("CoursesFragment", e);
        }
    }

    /**
     * Hides all five tabs, then shows one per level up to five, binding tab n to levels.get(size -
     * n), the same mapping selectLevel uses.
     */
    private void bindLevelViews(View rootView) {
        rootView.findViewById(R.id.course_level_layout1).setVisibility(View.GONE);
        rootView.findViewById(R.id.course_level_layout2).setVisibility(View.GONE);
        rootView.findViewById(R.id.course_level_layout3).setVisibility(View.GONE);
        rootView.findViewById(R.id.course_level_layout4).setVisibility(View.GONE);
        rootView.findViewById(R.id.course_level_layout5).setVisibility(View.GONE);

        if(levels != null) {
            int size = levels.size();
            if(size >= 1) {
                rootView.findViewById(R.id.course_level_layout1).setVisibility(View.VISIBLE);
                bindLevel(levels.get(size-1), rootView, R.id.course_level_image1,R.id.course_level_name1);
            }
            if(size >= 2) {
                rootView.findViewById(R.id.course_level_layout2).setVisibility(View.VISIBLE);
                bindLevel(levels.get(size-2), rootView, R.id.course_level_image2,R.id.course_level_name2);
            }
            if(size >= 3) {
                rootView.findViewById(R.id.course_level_layout3).setVisibility(View.VISIBLE);
                bindLevel(levels.get(size-3), rootView, R.id.course_level_image3,R.id.course_level_name3);
            }
            if(size >= 4) {
                rootView.findViewById(R.id.course_level_layout4).setVisibility(View.VISIBLE);
                bindLevel(levels.get(size-4), rootView, R.id.course_level_image4,R.id.course_level_name4);
            }
            if(size >= 5) {
                rootView.findViewById(R.id.course_level_layout5).setVisibility(View.VISIBLE);
                bindLevel(levels.get(size-5), rootView, R.id.course_level_image5,R.id.course_level_name5);
            }
        }
    }

    /**
     * Marks only the chosen tab as selected and loads that level's group-0 courses into the
     * adapter. It needs levels and adapter to exist, so it runs from onResume and clicks, after
     * onCreate and onCreateView.
     */
    private void selectLevel(int levelIndex) {
        this.selectedLevel = levelIndex;
        View rootView = getView();
        if(rootView != null) {
            rootView.findViewById(R.id.course_level_layout1).setSelected(false);
            rootView.findViewById(R.id.course_level_layout2).setSelected(false);
            rootView.findViewById(R.id.course_level_layout3).setSelected(false);
            rootView.findViewById(R.id.course_level_layout4).setSelected(false);
            rootView.findViewById(R.id.course_level_layout5).setSelected(false);

            if(levelIndex==1) rootView.findViewById(R.id.course_level_layout1).setSelected(true);
            if(levelIndex==2) rootView.findViewById(R.id.course_level_layout2).setSelected(true);
            if(levelIndex==3) rootView.findViewById(R.id.course_level_layout3).setSelected(true);
            if(levelIndex==4) rootView.findViewById(R.id.course_level_layout4).setSelected(true);
            if(levelIndex==5) rootView.findViewById(R.id.course_level_layout5).setSelected(true);

            // A tab number beyond the level count changes the highlight but leaves the list as it
            // was; with 3 levels, tab 2 reads levels.get(1).
            if(selectedLevel <= levels.size()) {
                CourseGroup ecg = levels.get(levels.size() - selectedLevel).courseGroups.get(0);
                ArrayList<Course> courses = ecg.courses;

                String title = ecg.name;


                int sz = courses.size();
                // Counts are padded to two digits: 12 shows as "12", 7 as "07", 0 as "00".
                // "COURSE" is used only for exactly one course.
                if(sz > 9) {
                    ((TextView)rootView.findViewById(R.id.courses_count)).setText(""+sz);
                    ((TextView)rootView.findViewById(R.id.course_text)).setText("COURSES");
                }else {
                    ((TextView) rootView.findViewById(R.id.courses_count)).setText("0"+sz);
                    if(sz == 1) {
                        ((TextView) rootView.findViewById(R.id.course_text)).setText("COURSE");
                    }else {
                        ((TextView) rootView.findViewById(R.id.course_text)).setText("COURSES");
                    }
                }

                adapter.setCourses(courses, title);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_courses, container, false);
        // The list is final so the delayed Runnable below can scroll it.
        final RecyclerView list = (RecyclerView) rootView.findViewById(R.id.courses_list_view);


        // levels is already filled by onCreate at this point, so the tabs can be bound before the
        // adapter exists.
        bindLevelViews(rootView);

        // The adapter starts empty; selectLevel fills it once the fragment resumes.
        adapter = new CourseAdapter(getActivity(), new ArrayList<Course>());
        list.setAdapter(adapter);


        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // The manager is first set to position 1 with a 20-pixel offset; the Runnable below moves
        // the list back to position 0 100 ms later.
        layoutManager.scrollToPositionWithOffset(1, 20);
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        list.setItemAnimator(new DefaultItemAnimator());

        list.addOnScrollListener(scrollListener);

        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                list.scrollToPosition(0);
            }
        }, 100);

        View bannerView = rootView.findViewById(R.id.app_background_banner);

        // The blurred banner is reused when present; otherwise the banner is loaded through
        // NetworkImageLoader.
        if(HomeActivity.blurredBanner != null) {
            // A blurred banner image already held by HomeActivity is shown as this view's
            // background.
            bannerView.setBackground(new BitmapDrawable(getResources(), HomeActivity.blurredBanner));
        }else {
            NetworkImageLoader iLoader = new NetworkImageLoader(getActivity(), 0);
            iLoader.display(HomeActivity.bannerMedia, bannerView);
        }


        // All five tabs share onClick, which reads the tab number from each view's tag.
        rootView.findViewById(R.id.course_level_layout1).setOnClickListener(this);
        rootView.findViewById(R.id.course_level_layout2).setOnClickListener(this);
        rootView.findViewById(R.id.course_level_layout3).setOnClickListener(this);
        rootView.findViewById(R.id.course_level_layout4).setOnClickListener(this);
        rootView.findViewById(R.id.course_level_layout5).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        try {
            // The cast is guarded by the instanceof check, so a ClassCastException can come only
            // from a HomeActivity that doesn't implement BaseFragmentListener; it is rethrown with
            // that message.
            if(context instanceof HomeActivity) {
                baseListener = (BaseFragmentListener) context;
            }
        }catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BaseFragmentListener");
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments no JSON is parsed and levels stays null.
        if (getArguments() != null) {
            coursesJson = getArguments().getString(ARG_COURSES);
            loadCourses();
        }
    }

    /**
     * Sets the applied flag on every course whose id matches and redraws the list.
     */
    public void setCourseApplied(boolean applied, int id) {

        if (levels != null) {
            int levelSize = levels.size();
            for (int i = 0; i < levelSize; ++i) {
                CourseLevel level = levels.get(i);
                ArrayList<CourseGroup> groups = level.courseGroups;
                if (groups != null) {
                    int groupSize = groups.size();
                    // The break leaves only one group's course loop, so later groups are still
                    // scanned; this matters because merged courses sit both in group 0 and in
                    // their own group as the same objects.
                    for (int j = 0; j < groupSize; ++j) {
                        CourseGroup g = groups.get(j);
                        int courseSize = g.courses.size();
                        for (int k = 0; k < courseSize; ++k) {
                            Course course = g.courses.get(k);
                            course.setLabel(g.name);
                            if (id == course.id) {
                                if (applied) {
                                    course.applied = true;
                                } else {
                                    course.applied = false;
                                }
                                // Any course whose applied state changes also loses its applying
                                // flag.
                                course.applying = false;
                                break;
                            }
                        }
                    }
                }
            }

            // adapter is null until onCreateView runs; the flags set above are still kept for
            // later display.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // lifecycle callback: drops the host listener
    @Override
    public void onDetach() {
        baseListener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch(view.getId()) {
            case R.id.course_level_layout1: case R.id.course_level_layout2: case R.id.course_level_layout3:
            case R.id.course_level_layout4: case R.id.course_level_layout5:
                // The tag must hold the tab's number as an integer string, 1 to 5, matching the
                // tab's position in bindLevelViews.
                selectLevel(Integer.parseInt(view.getTag().toString()));
                super.setLoading(true);
                // listener is set only when the host is a HomeActivity, and it is cleared in onDetach().
                // This call depends on both.
                baseListener.showActionBar();
                break;
        }
    }

    // lifecycle callback: restores the last selected course level
    @Override
    public void onResume() {
        super.onResume();

        // With nothing saved yet the first tab is chosen; a saved number larger than the level
        // count only moves the highlight.
        SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.SHARED_PREFS), Context.MODE_PRIVATE);
        int level = prefs.getInt("selected_course_level", 1);
        selectLevel(level);
    }

    // lifecycle callback: stores the selected course level
    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.SHARED_PREFS), Context.MODE_PRIVATE);
        // apply() writes in the background, so the value is not guaranteed to be on disk when onPause()
        // returns.
        prefs.edit().putInt("selected_course_level", selectedLevel).apply();
    }


    /**
     * Callback for a host that is told which course the user chose.
     */
    public interface CourseInteractionListener {
        /**
         * Receives the Course that was picked.
         */
        void onCourseSelected(Course c);
    }
}
