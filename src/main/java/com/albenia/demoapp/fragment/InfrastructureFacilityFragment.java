/*
 * Shows a campus's facilities: up to eight fixed logo slots, a five-column grid for the rest, and
 * a detail area with an image, an HTML name and an HTML description. onCreate parses the "param1"
 * JSON into the facilities list, onCreateView fills the logo slots from it, and onResume
 * highlights the facility at selectedPosition. selectedPosition is 1-based and indexes the full
 * list, so slot 3 shows facilities.get(2). Clicks on a slot or a grid item both go through
 * selectFacility, which updates the highlight and the detail area. onPause writes selectedPosition
 * to shared preferences.
 */
package com.albenia.demoapp.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.adapter.FacilityAdapter;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.helper.NetworkImageLoader;
import com.albenia.demoapp.course.Stream;
import com.albenia.demoapp.utils.Utils;
import com.albenia.demoapp.widget.PagerScrollView;

import java.io.IOException;
import java.util.ArrayList;

public class InfrastructureFacilityFragment extends BaseFragment implements View.OnClickListener, FacilityAdapter.OnFacilityClickListener {

    /**
     * Null until onCreate finds a "facilities" array in the arguments, and stays null if the JSON
     * has none or parsing fails before that field.
     */
    private ArrayList<Stream> facilities;

    private NetworkImageLoader imageLoader;

    /**
     * 1-based index into facilities, so the first facility is selected by default.
     */
    private int selectedPosition = 1;

    private View facilityNameView;

    /**
     * Static, so its value is shared by every instance of this fragment and outlives a single
     * view; it is flipped on each toggle and decides whether slot clicks scroll to the details.
     */
    private static boolean facilitiesExpanded = false;

    PagerScrollView scrollView;

    /**
     * Rebuilds the grid adapter on every call, then shows or hides the grid based on its current
     * visibility and swaps the button label to match.
     */
    private void toggleMoreFacilities() {
        // Flipped before the view check, so the flag changes even when the view is gone and the
        // grid is left untouched.
        facilitiesExpanded = !facilitiesExpanded;

        View root = getView();

        if (root != null) {
            RecyclerView rv = (RecyclerView) root.findViewById(R.id.infrastructure_facility_recylerview);

            int count = facilities.size();

            // facilities beyond the first eight logos go into the recycler view
            ArrayList<Stream> templist = new ArrayList<>();
            // Example: with 11 facilities, indices 8 to 10 (the ninth to eleventh facilities) go
            // into the grid, three items in all; with 8 or fewer the grid adapter is empty.
            for (int i = 8; i < count; i++) {
                templist.add(facilities.get(i));
            }

            FacilityAdapter sa = new FacilityAdapter(getActivity(), this, templist);

            // Five staggered columns laid out vertically.
            rv.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
            rv.setHasFixedSize(false);
            rv.setAdapter(sa);

            // Visibility is read from the view rather than from facilitiesExpanded, so the grid
            // and the button label always agree with each other.
            if (rv.getVisibility() == View.VISIBLE) {
                rv.setVisibility(View.GONE);
                ((TextView) root.findViewById(R.id.infrastructure_facility_more_facilities)).setText("More \n Facilities");
            } else {
                rv.setVisibility(View.VISIBLE);
                ((TextView) root.findViewById(R.id.infrastructure_facility_more_facilities)).setText("Less \n Facilities");
            }
        }
    }

    private void refreshSelection() {
        // Without a parsed list the slots stay empty and nothing is selected.
        if (facilities != null) selectFacility(selectedPosition);
    }

    /* Fragment Related Actions */
    public InfrastructureFacilityFragment() {
    }

    /**
     * The string is stored under "param1"; onCreate(Bundle) parses it as JSON to fill facilities.
     */
    public static InfrastructureFacilityFragment newInstance(String campusJson) {
        InfrastructureFacilityFragment fragment = new InfrastructureFacilityFragment();
        Bundle args = new Bundle();
        args.putString("param1", campusJson);
        fragment.setArguments(args);
        return fragment;
    }

    /* Create Related */

    private void bindFacilityLogos(View root) {
        // All eight slots and the "more" button start hidden, so a short list shows no empty
        // slots.
        root.findViewById(R.id.infrastructure_facility_logo_layout1).setVisibility(View.GONE);
        root.findViewById(R.id.infrastructure_facility_logo_layout2).setVisibility(View.GONE);
        root.findViewById(R.id.infrastructure_facility_logo_layout3).setVisibility(View.GONE);
        root.findViewById(R.id.infrastructure_facility_logo_layout4).setVisibility(View.GONE);
        root.findViewById(R.id.infrastructure_facility_logo_layout5).setVisibility(View.GONE);
        root.findViewById(R.id.infrastructure_facility_logo_layout6).setVisibility(View.GONE);
        root.findViewById(R.id.infrastructure_facility_logo_layout7).setVisibility(View.GONE);
        root.findViewById(R.id.infrastructure_facility_logo_layout8).setVisibility(View.GONE);
        root.findViewById(R.id.infrastructure_facility_more_facilities).setVisibility(View.GONE);

        // With no parsed list every slot and the "more" button stay hidden.
        if (facilities != null) {
            int count = facilities.size();

            // Each slot n is shown only when at least n facilities exist and displays
            // facilities.get(n - 1); for example, a count of 3 fills slots 1 to 3 and leaves 4 to
            // 8 hidden.
            if (count >= 1) {
                root.findViewById(R.id.infrastructure_facility_logo_layout1).setVisibility(View.VISIBLE);
                ImageView logo1 = (ImageView) root.findViewById(R.id.infrastructure_facility_logo1);
                imageLoader.display(facilities.get(0).icon, logo1);
                ((TextView) root.findViewById(R.id.infrastructure_facility_logo_name1)).setText(facilities.get(0).name);
            }
            if (count >= 2) {
                root.findViewById(R.id.infrastructure_facility_logo_layout2).setVisibility(View.VISIBLE);
                ImageView logo1 = (ImageView) root.findViewById(R.id.infrastructure_facility_logo2);
                imageLoader.display(facilities.get(1).icon, logo1);
                ((TextView) root.findViewById(R.id.infrastructure_facility_logo_name2)).setText(facilities.get(1).name);
            }
            if (count >= 3) {
                root.findViewById(R.id.infrastructure_facility_logo_layout3).setVisibility(View.VISIBLE);
                ImageView logo1 = (ImageView) root.findViewById(R.id.infrastructure_facility_logo3);
                imageLoader.display(facilities.get(2).icon, logo1);
                ((TextView) root.findViewById(R.id.infrastructure_facility_logo_name3)).setText(facilities.get(2).name);
            }
            if (count >= 4) {
                root.findViewById(R.id.infrastructure_facility_logo_layout4).setVisibility(View.VISIBLE);
                ImageView logo1 = (ImageView) root.findViewById(R.id.infrastructure_facility_logo4);
                imageLoader.display(facilities.get(3).icon, logo1);
                ((TextView) root.findViewById(R.id.infrastructure_facility_logo_name4)).setText(facilities.get(3).name);
            }
            if (count >= 5) {
                root.findViewById(R.id.infrastructure_facility_logo_layout5).setVisibility(View.VISIBLE);
                ImageView logo1 = (ImageView) root.findViewById(R.id.infrastructure_facility_logo5);
                imageLoader.display(facilities.get(4).icon, logo1);
                ((TextView) root.findViewById(R.id.infrastructure_facility_logo_name5)).setText(facilities.get(4).name);
            }
            if (count >= 6) {
                root.findViewById(R.id.infrastructure_facility_logo_layout6).setVisibility(View.VISIBLE);
                ImageView logo1 = (ImageView) root.findViewById(R.id.infrastructure_facility_logo6);
                imageLoader.display(facilities.get(5).icon, logo1);
                ((TextView) root.findViewById(R.id.infrastructure_facility_logo_name6)).setText(facilities.get(5).name);
            }
            if (count >= 7) {
                root.findViewById(R.id.infrastructure_facility_logo_layout7).setVisibility(View.VISIBLE);
                ImageView logo1 = (ImageView) root.findViewById(R.id.infrastructure_facility_logo7);
                imageLoader.display(facilities.get(6).icon, logo1);
                ((TextView) root.findViewById(R.id.infrastructure_facility_logo_name7)).setText(facilities.get(6).name);
            }
            if (count >= 8) {
                root.findViewById(R.id.infrastructure_facility_logo_layout8).setVisibility(View.VISIBLE);
                ImageView logo1 = (ImageView) root.findViewById(R.id.infrastructure_facility_logo8);
                imageLoader.display(facilities.get(7).icon, logo1);
                ((TextView) root.findViewById(R.id.infrastructure_facility_logo_name8)).setText(facilities.get(7).name);
            }

            // The "more" button appears only when some facilities did not fit in the eight slots;
            // for example, a count of 10 shows it and leaves two facilities for the grid.
            if (count > 8) {
                root.findViewById(R.id.infrastructure_facility_more_facilities).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Callers must ensure facilities is non-null, because it is dereferenced before any check;
     * refreshSelection guards this for onResume.
     */
    private void selectFacility(int position) {
        View root = getView();
        selectedPosition = position;
        // The clamp changes only selectedPosition; the slot highlight below tests the raw
        // position, so position 9 with 12 facilities highlights no slot and shows
        // facilities.get(8).
        if (selectedPosition > facilities.size()) {
            selectedPosition = 1;
        }

        if (root != null) {

            // Clears every slot first so at most one slot stays selected.
            root.findViewById(R.id.infrastructure_facility_logo_layout1).setSelected(false);
            root.findViewById(R.id.infrastructure_facility_logo_layout2).setSelected(false);
            root.findViewById(R.id.infrastructure_facility_logo_layout3).setSelected(false);
            root.findViewById(R.id.infrastructure_facility_logo_layout4).setSelected(false);
            root.findViewById(R.id.infrastructure_facility_logo_layout5).setSelected(false);
            root.findViewById(R.id.infrastructure_facility_logo_layout6).setSelected(false);
            root.findViewById(R.id.infrastructure_facility_logo_layout7).setSelected(false);
            root.findViewById(R.id.infrastructure_facility_logo_layout8).setSelected(false);

            if (position == 1) {
                root.findViewById(R.id.infrastructure_facility_logo_layout1).setSelected(true);
            }

            if (position == 2) {
                root.findViewById(R.id.infrastructure_facility_logo_layout2).setSelected(true);
            }

            if (position == 3) {
                root.findViewById(R.id.infrastructure_facility_logo_layout3).setSelected(true);
            }

            if (position == 4) {
                root.findViewById(R.id.infrastructure_facility_logo_layout4).setSelected(true);
            }

            if (position == 5) {
                root.findViewById(R.id.infrastructure_facility_logo_layout5).setSelected(true);
            }

            if (position == 6) {
                root.findViewById(R.id.infrastructure_facility_logo_layout6).setSelected(true);
            }

            if (position == 7) {
                root.findViewById(R.id.infrastructure_facility_logo_layout7).setSelected(true);
            }

            if (position == 8) {
                root.findViewById(R.id.infrastructure_facility_logo_layout8).setSelected(true);
            }

            RecyclerView rv = (RecyclerView) root.findViewById(R.id.infrastructure_facility_recylerview);
            int count = rv.getChildCount();
            // Clears the selection only on the grid's currently attached child views; onItemClick
            // then reselects the tapped view.
            for (int i = 0; i < count; i++) {
                rv.getChildAt(i).setSelected(false);
            }

            // After the clamp this holds whenever the list is non-empty, so the lookup at
            // selectedPosition - 1 stays in range.
            if (selectedPosition <= facilities.size()) {
                Stream s = facilities.get(selectedPosition - 1);
                View facilityImage = root.findViewById(R.id.infrastructure_facility_image);
                // The loader's scale type is switched before each display call, so the icon
                // request uses CENTER and the first gallery image uses FIT_XY on the same view.
                imageLoader.setScaleType(ImageView.ScaleType.CENTER);
                imageLoader.display(s.icon, facilityImage);
                imageLoader.setScaleType(ImageView.ScaleType.FIT_XY);
                imageLoader.display(s.images.get(0), facilityImage);

                // Html.fromHtml(String) is deprecated from API 24, so newer devices use the
                // flag-taking overload with legacy mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ((TextView) root.findViewById(R.id.infrastructure_facility_name)).setText(Html.fromHtml(s.name, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    ((TextView) root.findViewById(R.id.infrastructure_facility_name)).setText(Html.fromHtml(s.name));
                }
                WebView webView = ((WebView) root.findViewById(R.id.infrastructure_facility_about));
                // The description is wrapped by Utils.wrapHtmlLightText and loaded as UTF-8 HTML
                // with no base URL.
                webView.loadDataWithBaseURL(null, Utils.wrapHtmlLightText(s.about), "text/html", "utf-8", null);
                // A transparent background lets the banner behind the page show through the
                // description.
                webView.setBackgroundColor(Color.TRANSPARENT);
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_infrastructure, container, false);

        scrollView = (PagerScrollView) root.findViewById(R.id.infrastructure_scroll_view);
        // Scroll events from the pager-aware scroll view are reported to the host activity.
        scrollView.setScrollViewListener(getActivity());

        // Kept so getFacilityX/getFacilityY can report where the detail section starts for
        // scrolling.
        facilityNameView = root.findViewById(R.id.infrastructure_facility_name);

        // Needs facilities and imageLoader, which onCreate sets up before onCreateView runs.
        bindFacilityLogos(root);

        View appBanner = root.findViewById(R.id.app_background_banner);
        // A bitmap cached on HomeActivity is used directly; otherwise the banner is queued for a
        // load from HomeActivity.bannerMedia.
        if (HomeActivity.blurredBanner != null) {
            appBanner.setBackground(new BitmapDrawable(getResources(), HomeActivity.blurredBanner));
        } else {
            new NetworkImageLoader(getActivity(), 0).display(HomeActivity.bannerMedia, appBanner);
        }

        // Every slot and the "more" button share this fragment's onClick, which tells them apart
        // by id.
        root.findViewById(R.id.infrastructure_facility_logo_layout1).setOnClickListener(this);
        root.findViewById(R.id.infrastructure_facility_logo_layout2).setOnClickListener(this);
        root.findViewById(R.id.infrastructure_facility_logo_layout3).setOnClickListener(this);
        root.findViewById(R.id.infrastructure_facility_logo_layout4).setOnClickListener(this);
        root.findViewById(R.id.infrastructure_facility_logo_layout5).setOnClickListener(this);
        root.findViewById(R.id.infrastructure_facility_logo_layout6).setOnClickListener(this);
        root.findViewById(R.id.infrastructure_facility_logo_layout7).setOnClickListener(this);
        root.findViewById(R.id.infrastructure_facility_logo_layout8).setOnClickListener(this);
        root.findViewById(R.id.infrastructure_facility_more_facilities).setOnClickListener(this);

        return root;
    }


    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // One loader instance is reused for every logo and for the detail image.
        imageLoader = new NetworkImageLoader(getActivity(), 0);

        if (getArguments() != null) {
            String campusJson = getArguments().getString("param1");

            try {

                // The JsonFactory lives on the host activity and is created on first use, so the
                // host must be a HomeActivity or these casts throw ClassCastException.
                if (((HomeActivity) getActivity()).parser == null) {
                    ((HomeActivity) getActivity()).parser = new JsonFactory();
                }

                com.fasterxml.jackson.core.JsonParser p = ((HomeActivity) getActivity()).parser.createParser(campusJson);

                // Moves onto the opening START_OBJECT; each loop pass then lands on a field name
                // and steps once more onto its value.
                p.nextToken();

                while (p.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
                    String fieldName = p.getCurrentName();
                    p.nextToken();

                    switch (fieldName) {
                        case "facilities":
                            // A later "facilities" field would replace the list built from an
                            // earlier one.
                            facilities = new ArrayList<Stream>();
                            // Each pass puts p on the first token of an array element and hands it
                            // to Stream.fromJson until the closing END_ARRAY.
                            while (p.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
                                facilities.add(Stream.fromJson(p));
                            }
                            break;
                    }
                }

            } catch (IOException e) {
                // The error is only logged, so facilities is left null or holds the elements
                // parsed before the failure, and the screen renders whatever is there.
                Utils.logError("InfrastructureFacilityFragment", e);
            }
        }

    }

    @Override
    public void onItemClick(View view, int position) {
        selectFacility(position);
        view.setSelected(true);

        // Always scrolls to the detail name, because a grid item can only be tapped while the grid
        // is expanded.
        scrollView.scrollTo((int) getFacilityX(), (int) getFacilityY());
    }

    public float getFacilityY() {
        // Returns -1 before onCreateView has run, in which case the scroll targets -1.
        return facilityNameView != null ? facilityNameView.getY() : -1;
    }

    public float getFacilityX() {
        return facilityNameView != null ? facilityNameView.getX() : -1;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.infrastructure_facility_logo_layout1:
            case R.id.infrastructure_facility_logo_layout2:
            case R.id.infrastructure_facility_logo_layout3:
            case R.id.infrastructure_facility_logo_layout4:
            case R.id.infrastructure_facility_logo_layout5:
            case R.id.infrastructure_facility_logo_layout6:
            case R.id.infrastructure_facility_logo_layout7:
            case R.id.infrastructure_facility_logo_layout8:
                // Each slot's view tag must hold its 1-based slot number as text; Integer.parseInt
                // throws NumberFormatException otherwise.
                selectFacility(Integer.parseInt(view.getTag().toString()));
                // Scrolls only while the grid is expanded; collapsed, the details are presumably
                // close enough to the logos.
                if (facilitiesExpanded)
                    scrollView.scrollTo((int) getFacilityX(), (int) getFacilityY());
                break;
            case R.id.infrastructure_facility_more_facilities:
                toggleMoreFacilities();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the selection every time the fragment becomes visible, including the first
        // time, which selects slot 1.
        refreshSelection();
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences settings = getActivity().getSharedPreferences(getString(R.string.SHARED_PREFS), Context.MODE_PRIVATE);
        // apply() writes asynchronously, so the pause is not blocked on disk.
        settings.edit().putInt("infrastructure_facility_position", selectedPosition).apply();

    }
}
