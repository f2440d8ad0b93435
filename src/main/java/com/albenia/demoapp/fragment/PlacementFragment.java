/*
 * Shows one placement record, passed in as a JSON string, as a scrolling page with salary figures,
 * three HTML sections and a grid of company logos. onCreate parses the JSON into the placement
 * field. onCreateView reads that field, so parsing must already have run, and the fragment
 * lifecycle calls onCreate first. Each section is hidden when its value is null or one of the
 * placeholder strings. The logo grid also depends on the connection type reported by NetworkUtils.
 */
package com.albenia.demoapp.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.adapter.LogosAdapter;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.course.Placement;
import com.albenia.demoapp.utils.NetworkUtils;
import com.albenia.demoapp.utils.Utils;
import com.albenia.demoapp.widget.GridSpacingDecoration;
import com.albenia.demoapp.widget.PagerScrollView;

import java.io.IOException;

public class PlacementFragment extends BaseFragment {
    private Placement placement;

    /**
     * The JSON is stored under the key "param1", and onCreate reads it back with the same key, so
     * the two must stay in step.
     */
    public static PlacementFragment newInstance(String placementJson) {
        PlacementFragment fragment = new PlacementFragment();
        Bundle args = new Bundle();
        args.putString("param1", placementJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_placement, container, false);
        // Scroll events of the page are reported to the host activity.
        PagerScrollView scrollView = (PagerScrollView) v.findViewById(R.id.placement_scroll_view);
        //noinspection ConstantConditions
        scrollView.setScrollViewListener(getActivity());

        String higestPlacement = placement.highestSalary;
        // Placeholders are matched without regard to case, so "NULL", "rs.NONE" or "$None" also
        // hide both the figure and its surrounding layout.
        if (higestPlacement == null || higestPlacement.equalsIgnoreCase("null") || higestPlacement.equalsIgnoreCase("Rs.none")
                || higestPlacement.equalsIgnoreCase("$none")) {
            v.findViewById(R.id.text_highest_package).setVisibility(View.GONE);
            v.findViewById(R.id.highest_package_layout).setVisibility(View.GONE);
        } else {
            // Only the "Rs." prefix is removed: "Rs.12 LPA" shows as "12 LPA", while "$50000"
            // keeps its sign.
            String price = higestPlacement.replace("Rs.", "");
            TextView priceTextView = (TextView) v.findViewById(R.id.text_highest_package);
            priceTextView.setText(price);
            // A dollar figure carries its own sign, so any compound drawables the layout gave this
            // text view are cleared.
            if (price.contains("$")) {
                priceTextView.setCompoundDrawables(null, null, null, null);
            }
        }

        // This follows the same placeholder rules and prefix handling as the highest package
        // above.
        String avgPackge = placement.averageSalary;
        if (avgPackge == null || avgPackge.equalsIgnoreCase("null") || avgPackge.equalsIgnoreCase("Rs.none")
                || avgPackge.equalsIgnoreCase("$none")) {
            v.findViewById(R.id.text_average_package).setVisibility(View.GONE);
            v.findViewById(R.id.avg_package_layout).setVisibility(View.GONE);
        } else {
            String avg = avgPackge.replace("Rs.", "");
            TextView avgTextView = (TextView) v.findViewById(R.id.text_average_package);
            avgTextView.setText(avg);
            if (avg.contains("$")) {
                avgTextView.setCompoundDrawables(null, null, null, null);
            }
        }


        WebView compVisitingWebView = (WebView) v.findViewById(R.id.top_visiting_company);
        // The transparent background lets the page behind show through the WebView.
        compVisitingWebView.setBackgroundColor(Color.TRANSPARENT);
        String compVisitStr = placement.topVisitingCompany;
        // Unlike the salary fields, the HTML sections treat plain "none" as the placeholder, not
        // "Rs.none" or "$none".
        if (compVisitStr == null || compVisitStr.equalsIgnoreCase("null") || compVisitStr.equalsIgnoreCase("none")) {
            compVisitingWebView.setVisibility(View.GONE);
        } else {
            // The text is wrapped by Utils.wrapHtmlLightText and loaded as UTF-8 HTML with no base
            // URL.
            String content = Utils.wrapHtmlLightText(compVisitStr);
            compVisitingWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }

        WebView placementInfoWebView = (WebView) v.findViewById(R.id.about_placement);
        placementInfoWebView.setBackgroundColor(Color.TRANSPARENT);
        String placementInfo = placement.about;
        if (placementInfo == null || placementInfo.equalsIgnoreCase("null") || placementInfo.equalsIgnoreCase("none")) {
            placementInfoWebView.setVisibility(View.GONE);
        } else {
            String content = Utils.wrapHtmlLightText(placementInfo);
            placementInfoWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }

        WebView descrWebView = (WebView) v.findViewById(R.id.desc_placement);
        descrWebView.setBackgroundColor(Color.TRANSPARENT);
        String descrInfo = placement.placementDesc;
        if (descrInfo == null || descrInfo.equalsIgnoreCase("null") || descrInfo.equalsIgnoreCase("none")) {
            descrWebView.setVisibility(View.GONE);
        } else {
            String content = Utils.wrapHtmlLightText(descrInfo);
            descrWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }

        final int networkStatus = NetworkUtils.getConnectionType();
        // A connection type of 0 hides the logo grid even when logos exist. With any other type,
        // the grid is made visible only when the list is non-null and non-empty; otherwise its
        // visibility is left as the layout set it.
        if (networkStatus == 0) {
            v.findViewById(R.id.top_companies_logos).setVisibility(View.GONE);
        } else {
            if (placement.companyLogos != null && !placement.companyLogos.isEmpty()) {
                RecyclerView topCompsLogApps = (RecyclerView) v.findViewById(R.id.top_companies_logos);
                topCompsLogApps.setVisibility(View.VISIBLE);

                // Each logo size is a quarter of the grid's current width minus 3, to match the
                // four columns below. For a width of 400 that gives 97.
                final LogosAdapter adapter = new LogosAdapter(getActivity(), placement.companyLogos,
                        (topCompsLogApps.getWidth()) / 4 - 3);
                // The layout manager, the spacing decoration and the divisor above all use 4, so
                // keep them in step when changing the column count.
                final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
                topCompsLogApps.setLayoutManager(layoutManager);
                topCompsLogApps.addItemDecoration(new GridSpacingDecoration(4, 8, true));
                topCompsLogApps.setHasFixedSize(false);
                topCompsLogApps.setAdapter(adapter);
            }
        }
        return v;
    }

    /**
     * Parsing runs here, before onCreateView reads the fields. On IOException the error is logged
     * and placement is left empty, so every section is hidden.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String placementJson = getArguments().getString("param1");
            try {
                // The JsonFactory is created lazily and cached on the host HomeActivity, so
                // fragments reuse one factory. The cast requires the host to be a HomeActivity.
                if (((HomeActivity) getActivity()).parser == null) {
                    ((HomeActivity) getActivity()).parser = new JsonFactory();
                }
                JsonParser reader = ((HomeActivity) getActivity()).parser.createParser(placementJson);
                // A new parser starts before the first token, so it is advanced once before
                // Placement.fromJson reads from it.
                reader.nextToken();
                placement = Placement.fromJson(reader);
            } catch (IOException e) {
                Utils.logError("PlacementFragment", e);
                placement = new Placement();
            }
        }
    }
}
