/*
 * Shows an admission text as HTML in a web view, or an empty-state view when the text is missing
 * or "none". The text travels through the argument bundle: newInstance stores it, onCreate reads
 * it into the field, and onCreateView, which runs after onCreate, chooses what is visible from it.
 * The background banner reuses the static blurred bitmap on HomeActivity when it is set, and
 * otherwise loads the banner media with NetworkImageLoader.
 */
package com.albenia.demoapp.fragment;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.helper.NetworkImageLoader;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.utils.Utils;
import com.albenia.demoapp.widget.PagerScrollView;

public class AdmissionFragment extends Fragment {

    private String admission;
    private final String title = "Admission Fragment";

    /**
     * The text is passed as the "admission" argument and read back in onCreate(Bundle).
     */
    public static AdmissionFragment newInstance(String admission) {
        AdmissionFragment fragment = new AdmissionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("admission", admission);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The framework recreates fragments through this empty constructor, so state has to travel in
     * the arguments and not in constructor parameters.
     */
    public AdmissionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_admissions, container, false);
        PagerScrollView scrollView = (PagerScrollView)rootView.findViewById(R.id.admission_scroll_view);
        // The hosting activity is passed as the listener for this scroll view, and the fixed title
        // string below is set as its tag.
        scrollView.setScrollViewListener(getActivity());
        scrollView.setTag(title);
        // The check ignores case, so "none", "None" and "NONE" all take the else branch, as a null
        // text does.
        if(admission!= null && !admission.equalsIgnoreCase("none")) {
            rootView.findViewById(R.id.empty).setVisibility(View.GONE);
            rootView.findViewById(R.id.admission_header).setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            WebView admission_web_view = (WebView) rootView.findViewById(R.id.about_admission_article);
            // The text goes through Utils.wrapHtmlLightText and is loaded as UTF-8 HTML, with no
            // base URL and no history URL.
            admission_web_view.loadDataWithBaseURL(null, Utils.wrapHtmlLightText(admission), "text/html", "utf-8", null);
            // The banner background shows through the web view.
            admission_web_view.setBackgroundColor(Color.TRANSPARENT);
        }
        else{
            rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.admission_header).setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
        }

        View v = rootView.findViewById(R.id.app_background_banner);

        // The banner is set again on each view creation, from whichever source is available at
        // that moment.
        if(HomeActivity.blurredBanner != null){
            v.setBackground(new BitmapDrawable(getResources(), HomeActivity.blurredBanner));
        }
        else {
            NetworkImageLoader loader = new NetworkImageLoader(getActivity(), 0);
            loader.display(HomeActivity.bannerMedia, v);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor and not
        // newInstance; admission then stays null and the empty state is shown.
        if (getArguments() != null) {
            admission = getArguments().getString("admission");
        }
    }

}
