/*
 * Shows a list of campus facilities and one selected facility's banner, name, icon and
 * description. onCreate parses the JSON argument into Stream objects, each tagged with its array
 * index as order. onResume restores the saved position and calls updateFacility, which sets which
 * views are shown, may animate, and calls bindFacility to fill the header and rebuild the list. A
 * click calls onItemClick, which reveals the header and repeats that path, and onPause saves the
 * position. The views, imageLoader and listView exist only after onViewCreated, so updateFacility
 * works only once the view is built.
 */
package com.albenia.demoapp.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.adapter.CampusAdapter;
import com.albenia.demoapp.adapter.CampusListAdapter;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.course.Media;
import com.albenia.demoapp.course.Stream;
import com.albenia.demoapp.helper.HtmlUtils;
import com.albenia.demoapp.helper.NetworkImageLoader;
import com.albenia.demoapp.callback.NavigationCallback;
import com.albenia.demoapp.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Receives row clicks through onItemClick and passes itself to each CampusListAdapter it builds.
 */
public class CampusFragment extends BaseFragment implements CampusAdapter.OnItemClickListener {

    /**
     * Raw JSON from the arguments, kept after onCreate has parsed it.
     */
    private String facilitiesJson;
    /**
     * Null until onCreate parses a "facilities" array, and stays null without arguments or that
     * field; each element's index equals its order.
     */
    private ArrayList<Stream> facilities;
    private NetworkImageLoader imageLoader;
    private NavigationCallback actionBarCallback;
    /**
     * The transition most recently started, kept so a later click can cancel it first.
     */
    private AnimatorSet animatorSet;
    private ListView listView;
    /**
     * Last position given to updateFacility; onPause saves it and onResume reads it back.
     */
    private int selectedPosition = 0;
    /**
     * hideHeader starts true, so header and description stay hidden until a row is clicked or
     * there is exactly one facility; userVisible follows setUserVisibleHint and gates the action
     * bar changes in onScroll.
     */
    private boolean hideHeader = true, userVisible = true;

    public CampusFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_campus, container, false);
    }


    /**
     * Callers must pass a valid index into facilities; onResume clamps its value. A non-null
     * avatarView (click path) gets an animated transition, and null (resume path) binds at once.
     */
    private void updateFacility(final int facilityPosition, final ImageView avatarView) {
        final View view = getView();
        selectedPosition = facilityPosition;
        Log.e("CampusFragment", ("CF : updateFacility: position selected is" + facilityPosition), null);
        if (view != null) {
            // A null or empty list falls through to the empty state.
            if (facilities != null && facilities.size() > 0) {
                view.findViewById(android.R.id.empty).setVisibility(View.GONE);
                view.findViewById(R.id.campus_life_recycler).setVisibility(View.VISIBLE);
                final ScrollView scrollView = (ScrollView) view.findViewById(R.id.club_scroll_view);
                // With a single facility the header is always shown and hideHeader becomes false
                // for good.
                if (facilities.size() == 1) {
                    hideHeader = false;
                    view.findViewById(R.id.campus_life_header_layout).setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.club_scroll_view).setVisibility(View.VISIBLE);
                    // The description then fills all space below the header.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.BELOW, R.id.campus_life_header_layout);
                    scrollView.setLayoutParams(params);
                } else if (hideHeader) {
                    view.findViewById(R.id.campus_life_header_layout).setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.campus_life_header_layout).setVisibility(View.VISIBLE);
                    // With several facilities and the header shown, an empty description hides its
                    // scroll view.
                    if (facilities.get(facilityPosition).about.isEmpty())
                        scrollView.setVisibility(View.GONE);
                    else scrollView.setVisibility(View.VISIBLE);
                }

                // Both branches below load the facility's first image, if any, into this banner
                // view.
                final ImageView imageView = (ImageView) view.findViewById(R.id.campus_life_image);
                if (avatarView != null) {
                    // Dims the banner from full to half opacity over 300 ms while the transition
                    // runs.
                    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(imageView, "alpha", 1f, .75f, .5f);
                    fadeOut.setDuration(300);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(avatarView.getDrawable(), "scaleX",
                            0f, .15f, .25f, .5f, .75f, .9f, 1.0f);
                    animator = ObjectAnimator.ofFloat(avatarView.getDrawable(), "scaleY",
                            0f, .15f, .25f, .5f, .75f, .9f, 1.0f);
                    animator = ObjectAnimator.ofFloat(avatarView.getDrawable(), "pivotX",
                            imageView.getPivotX());
                    animator = ObjectAnimator.ofFloat(avatarView.getDrawable(), "pivotY",
                            imageView.getPivotY());
                    animator.setDuration(300);
                    // Cancelling a running set fires onAnimationCancel, which calls
                    // onAnimationEnd. So an interrupted transition still binds its facility and
                    // re-enables the list. Each transition then gets a set of its own.
                    if (animatorSet != null) {
                        animatorSet.cancel();
                    }
                    animatorSet = new AnimatorSet();
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Scrolls the fragment's root view back to the top as the transition
                            // begins.
                            view.scrollTo(0, 0);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // When the set finishes, the banner fades back to full opacity in 50
                            // ms, and only then is the new facility shown.
                            imageView.animate().setDuration(50).alpha(1).setInterpolator(new LinearInterpolator())
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // Resets the banner to the shared bitmap or the
                                            // default drawable before this facility's first image
                                            // is requested, so a facility with no images shows the
                                            // banner.
                                            if (HomeActivity.bannerBitmap != null)
                                                imageView.setImageBitmap(HomeActivity.bannerBitmap);
                                            else imageView.setImageResource(R.drawable.ic_banner);
                                            if (facilities.get(facilityPosition).images.size() > 0)
                                                imageLoader.display(facilities.get(facilityPosition).images.get(0), imageView);
                                            bindFacility(view, facilityPosition);
                                            // Re-enables the list that onItemClick disabled.
                                            listView.setEnabled(true);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            // A cancelled fade-in still binds the facility and
                                            // re-enables the list.
                                            onAnimationEnd(animation);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            onAnimationEnd(animation);
                        }
                    });
                    animatorSet.setInterpolator(new LinearInterpolator());
                    animatorSet.play(animator).with(fadeOut);
                    animatorSet.start();
                } else {
                    // Resume path: no animation and no banner reset, just the image and the
                    // binding.
                    if (facilities.get(facilityPosition).images.size() > 0)
                        imageLoader.display(facilities.get(facilityPosition).images.get(0), imageView);

                    bindFacility(view, facilityPosition);
                }
            } else {
                // No data: only the empty view is visible.
                view.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                view.findViewById(R.id.campus_life_header_layout).setVisibility(View.GONE);
                view.findViewById(R.id.campus_life_recycler).setVisibility(View.GONE);
                view.findViewById(R.id.club_scroll_view).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing when position is not below the list size. Otherwise fills description, name and
     * icon, then rebuilds the list adapter.
     */
    private void bindFacility(final View view, final int position) {
        final int count = facilities.size();
        if (count > position) {
            final TextView facilityAbout = (TextView) view.findViewById(R.id.campus_life_facility_about);
            final TextView facilityName = (TextView) view.findViewById(R.id.campus_life_club_name);
            ImageView facilityIcon = (ImageView) view.findViewById(R.id.campus_life_club_icon);
            String aboutText = facilities.get(position).about;
            String facilityNameText = facilities.get(position).name;
            final Media facilityIconMedia = facilities.get(position).icon;
            // HTML is reduced to plain text by toString, dropping its styling; API 24 and up use
            // the legacy mode flag, older versions the one-argument form.
            if (HtmlUtils.isHtml(aboutText)) {
                CharSequence finalDescription;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    finalDescription = Html.fromHtml(aboutText, Html.FROM_HTML_MODE_LEGACY).toString();
                } else {
                    finalDescription = Html.fromHtml(aboutText).toString();
                }
                aboutText = finalDescription.toString();
            }
            // "none" and "null" in any case count as no description, like a null value.
            if (aboutText == null || aboutText.equalsIgnoreCase("none") || aboutText.equalsIgnoreCase("null"))
                view.findViewById(R.id.club_scroll_view).setVisibility(View.GONE);
            else {
                final ScrollView scrollView = (ScrollView) view.findViewById(R.id.club_scroll_view);
                // While the header is hidden the description stays hidden even when text exists.
                if (hideHeader) scrollView.setVisibility(View.GONE);
                else {
                    scrollView.setVisibility(View.VISIBLE);
                    facilityAbout.setText(aboutText);
                    // Size the description box once the text has been laid out
                    facilityAbout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int linesCount = facilityAbout.getLineCount();
                            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            if (count == 1) {
                                height = ViewGroup.LayoutParams.MATCH_PARENT;
                            } else if (linesCount >= 7) {
                                height = (int) getResources().getDimension(R.dimen.m180dp);
                            }
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                            params.addRule(RelativeLayout.BELOW, R.id.campus_life_header_layout);
                            scrollView.setLayoutParams(params);
                        }
                    }, 200);
                }
            }
            // A missing name falls back to the club_fest_header string.
            if (facilityNameText == null || facilityNameText.equalsIgnoreCase("none") || facilityNameText.equalsIgnoreCase("null"))
                facilityName.setText(getString(R.string.club_fest_header));
            else facilityName.setText(facilityNameText);
            // Clears the previous facility's icon before the new one is requested.
            facilityIcon.setImageResource(0);
            imageLoader.display(facilityIconMedia, facilityIcon);
            int len = facilities.size();
            // Leave the shown facility out of the list unless the header is hidden
            ArrayList<Stream> list = new ArrayList<>();
            // Example: 4 facilities, position 2, header shown gives rows for 0, 1 and 3; with
            // hideHeader true all 4 appear.
            for (int i = 0; i < len; i++)
                if (position != i || hideHeader)
                    list.add(facilities.get(i));
            // A new adapter is built on every bind because the filtered list changes with
            // position.
            CampusListAdapter adapter = new CampusListAdapter(getActivity(), this, list);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Stores the JSON under the key onCreate reads back.
     */
    public static CampusFragment newInstance(String json) {
        CampusFragment fragment = new CampusFragment();
        Bundle args = new Bundle();
        args.putString("facilities_as_campus_life", json);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick(int position, ImageView avatar, Stream stream) {
        // Disabled until the fade-in end listener re-enables it, so rows cannot be clicked during
        // a transition.
        listView.setEnabled(false);
        // From here on the header and description are shown.
        hideHeader = false;
        // Uses stream.order, not the row index, because the list may omit the shown facility; with
        // 0 shown, list [1, 2, 3], clicking row 0 gives order 1.
        updateFacility(stream.order, avatar);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The callback is kept only for a HomeActivity host; the cast fails with a clearer
            // message if that host does not implement NavigationCallback.
            if (context instanceof HomeActivity)
                actionBarCallback = (NavigationCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NavigationCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments facilities stays null and the empty state is shown.
        if (getArguments() != null) {
            facilitiesJson = getArguments().getString("facilities_as_campus_life");
            try {
                // The host must be a HomeActivity; its JsonFactory is created once and reused by
                // later calls.
                if (((HomeActivity) getActivity()).parser == null)
                    ((HomeActivity) getActivity()).parser = new JsonFactory();
                com.fasterxml.jackson.core.JsonParser parser = ((HomeActivity) getActivity()).parser.createParser(facilitiesJson);
                // Skips the opening brace of the top-level object.
                parser.nextToken();
                while (parser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
                    String field = parser.getCurrentName();
                    // Moves from the field name to its value, so the switch sees the value's first
                    // token.
                    parser.nextToken();
                    switch (field) {
                        // Only the "facilities" field is read; each element is parsed by
                        // Stream.fromJson from its first token and numbered 0, 1, 2 in array
                        // order.
                        case "facilities":
                            facilities = new ArrayList<Stream>();
                            int facilityPos = 0;
                            while (parser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
                                Stream facility = Stream.fromJson(parser);
                                facility.order = facilityPos++;
                                facilities.add(facility);
                            }
                            break;
                    }
                }
            } catch (IOException e) {
                // A read error is only logged, leaving facilities null or holding the elements
                // parsed so far.
                Utils.logError("CampusFragment", e);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page backdrop, filled before the list is set up.
        final View backdrop = view.findViewById(R.id.app_background_banner);
        // Uses the blurred banner when present; otherwise loads the backdrop from
        // HomeActivity.bannerMedia.
        if (HomeActivity.blurredBanner != null) {
            backdrop.setBackground(new BitmapDrawable(getResources(), HomeActivity.blurredBanner));
        } else
            new NetworkImageLoader(getActivity(), 0).display(HomeActivity.bannerMedia, backdrop);
        // Created here, so updateFacility and bindFacility need onViewCreated to have run; FIT_XY
        // stretches images to the view bounds.
        imageLoader = new NetworkImageLoader(getActivity(), R.drawable.ic_banner);
        imageLoader.setScaleType(ImageView.ScaleType.FIT_XY);
        listView = (ListView) view.findViewById(R.id.campus_life_recycler);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e("scroll ", "position " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only while this page is visible. Once the first row scrolls off the top,
                // hideActionBar is called; at the top, showActionBar.
                if (userVisible) {
                    if (firstVisibleItem >= 1)
                        actionBarCallback.hideActionBar();
                    else actionBarCallback.showActionBar();
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared with the host that onAttach took it from, so it does not reach a detached host.
        actionBarCallback = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Records visibility for onScroll; on becoming visible, resets the description's scroll 1
        // ms later, skipped if the view is gone.
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getView().findViewById(R.id.club_scroll_view).scrollTo(0, 0);
                    }
                }
            }, 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.SHARED_PREFS), Context.MODE_PRIVATE);
        // Falls back to 0 when nothing was saved.
        int position = sharedPreferences.getInt("campus_facility_position", 0);
        // Out-of-range values reset to 0; for example a saved 5 with 3 facilities gives 0, and
        // null facilities also give 0.
        position = facilities != null && position < facilities.size() ? position : 0;
        // Null avatar: bind without animation.
        updateFacility(position, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.SHARED_PREFS), Context.MODE_PRIVATE);
        // apply writes asynchronously; onResume reads this value back on return.
        sharedPreferences.edit().putInt("campus_facility_position", selectedPosition).apply();
    }
}
