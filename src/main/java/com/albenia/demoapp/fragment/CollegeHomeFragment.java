/*
 * Shows one college's profile, which comes in as a JSON string in the fragment arguments: logo,
 * banner, article HTML, name, four gallery thumbnails and a video list. onCreate parses the JSON
 * into a CollegeProfile using a JsonFactory shared through HomeActivity. It also decodes and blurs
 * the banner asset into static HomeActivity fields, which onCreateView reuses when it binds the
 * profile to the layout. Tapping a thumbnail disables all four thumbnails and animates a zoom from
 * the thumbnail to the zoom frame. When the zoom ends or is cancelled, the thumbnails are
 * re-enabled and the ViewPager gallery opens on the matching page, with a page progress bar and a
 * close button. The close button, and the ExpandedImageHost callback used by the pager adapter,
 * hide the gallery again.
 */
package com.albenia.demoapp.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.adapter.ImagePagerAdapter;
import com.albenia.demoapp.adapter.ImagePagerAdapter.ExpandedImageHost;
import com.albenia.demoapp.adapter.VideoAdapter;
import com.albenia.demoapp.course.CollegeProfile;
import com.albenia.demoapp.helper.NetworkImageLoader;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.utils.Utils;
import com.albenia.demoapp.widget.ImageBlurUtil;
import com.albenia.demoapp.widget.PageTransformer;
import com.albenia.demoapp.widget.PagerScrollView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Acts as its own click listener for the thumbnails, share button, video header and close button,
 * and as the host that ImagePagerAdapter calls to close the gallery.
 */
public class CollegeHomeFragment extends BaseFragment implements View.OnClickListener, ExpandedImageHost {

    /**
     * Used both as the tag given to the scroll view and as the tag for errors logged while
     * parsing.
     */
    private final String logTag = "Home Fragment";
    private ViewPager viewPager;

    private CollegeProfile college;
    /**
     * The zoom animation still running, if any, so that a new zoom can cancel it first; both
     * listener callbacks set it back to null.
     */
    private AnimatorSet currentAnimator;
    /**
     * Set in onCreateView from the platform's short animation time and used as the zoom duration.
     */
    private int animDuration;
    private PagerAdapter galleryAdapter;
    /**
     * Percent of the pager progress bar per gallery page; it is set only when there are at least
     * four images and stays 0 otherwise, so the bar then never moves.
     */
    private int progressStep;
    private ProgressBar progressBar;
    private ImageButton closeButton;

    public static CollegeHomeFragment newInstance(String about_college) {
        CollegeHomeFragment fragment = new CollegeHomeFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in onCreate(Bundle).
        args.putString("about_college", about_college);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the flag is rewritten each time the fragment comes back to the
        // foreground.
        getActivity().getSharedPreferences(getString(R.string.SHARED_PREFS), Context.MODE_PRIVATE)
                .edit().putBoolean(getString(R.string.FIRST_VERIFICATION_ATTEMPT_DONE), true).apply();
    }

    @Override
    public void hideExpandedImage() {
        viewPager.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
    }

    /**
     * The tapped thumbnail must be an ImageView; its drawable is copied into the full-size image,
     * which stands in for it during the zoom.
     */
    private void zoomIntoImage(final View thumbView) {
        if (currentAnimator != null)
            currentAnimator.cancel();

        if (getView() != null) {
            final ImageView expandedImage = (ImageView) (getView().findViewById(R.id.expanded_image));
            expandedImage.setImageDrawable(((ImageView) thumbView).getDrawable());

            Rect startBounds = new Rect();
            Rect finalBounds = new Rect();
            Point globalOffset = new Point();

            // Both rectangles are shifted by the zoom frame's global offset, so they are expressed
            // relative to that frame, the space in which View.X and View.Y are animated.
            thumbView.getGlobalVisibleRect(startBounds);
            getView().findViewById(R.id.home_zoom_imageFL).getGlobalVisibleRect(finalBounds, globalOffset);
            startBounds.offset(-globalOffset.x, -globalOffset.y);
            finalBounds.offset(-globalOffset.x, -globalOffset.y);

            float startScale;
            // Widens or heightens the start rectangle so that it keeps the final aspect ratio, and
            // derives one uniform start scale. Example: final 1000x500 (ratio 2), thumbnail
            // 200x200 (ratio 1): startScale = 200/500 = 0.4, startWidth = 400, deltaWidth = 100,
            // so the start rectangle grows to 400x200, exactly 0.4 of the final one.
            if ((float) finalBounds.width() / finalBounds.height()
                    > (float) startBounds.width() / startBounds.height()) {
                startScale = (float) startBounds.height() / finalBounds.height();
                float startWidth = startScale * finalBounds.width();
                float deltaWidth = (startWidth - startBounds.width()) / 2;
                startBounds.left -= deltaWidth;
                startBounds.right += deltaWidth;
            } else {
                startScale = (float) startBounds.width() / finalBounds.width();
                float startHeight = startScale * finalBounds.height();
                float deltaHeight = (startHeight - startBounds.height()) / 2;
                startBounds.top -= deltaHeight;
                startBounds.bottom += deltaHeight;
            }

            // Hides the thumbnail so that only the growing copy is seen.
            thumbView.setAlpha(0f);
            expandedImage.setVisibility(View.VISIBLE);

            // With the pivot at the top-left corner, scaling by startScale while X and Y sit at
            // the start rectangle's corner places the copy exactly over that rectangle.
            expandedImage.setPivotX(0f);
            expandedImage.setPivotY(0f);

            // Position and both scales run together over the same duration and interpolator.
            AnimatorSet set = new AnimatorSet();
            set
                    .play(ObjectAnimator.ofFloat(expandedImage, View.X,
                            startBounds.left, finalBounds.left))
                    .with(ObjectAnimator.ofFloat(expandedImage, View.Y,
                            startBounds.top, finalBounds.top))
                    .with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_X, startScale, 1f))
                    .with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_Y, startScale, 1f));
            set.setDuration(animDuration);
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The zoomed copy is only a transition: when it finishes, the thumbnails are
                    // re-enabled, the copy is hidden and the real gallery is opened at the
                    // thumbnail's page.
                    currentAnimator = null;
                    thumbView.setAlpha(1f);
                    getView().findViewById(R.id.home_college_image1).setEnabled(true);
                    getView().findViewById(R.id.home_college_image1).setClickable(true);
                    getView().findViewById(R.id.home_college_image2).setEnabled(true);
                    getView().findViewById(R.id.home_college_image2).setClickable(true);
                    getView().findViewById(R.id.home_college_image3).setEnabled(true);
                    getView().findViewById(R.id.home_college_image3).setClickable(true);
                    getView().findViewById(R.id.home_college_image4).setEnabled(true);
                    getView().findViewById(R.id.home_college_image4).setClickable(true);
                    expandedImage.setVisibility(View.GONE);
                    showPage(thumbView);
                    // After 10 ms the thumbnail is left at FIT_XY, the scale type it was loaded
                    // with; setting FIT_CENTER first makes the second call an actual change of
                    // scale type.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ImageView) thumbView).setScaleType(ImageView.ScaleType.FIT_CENTER);
                            ((ImageView) thumbView).setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    }, 10);

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled zoom runs the same restoring steps, so the thumbnails never stay
                    // disabled or hidden.
                    currentAnimator = null;
                    thumbView.setAlpha(1f);
                    getView().findViewById(R.id.home_college_image1).setEnabled(true);
                    getView().findViewById(R.id.home_college_image1).setClickable(true);
                    getView().findViewById(R.id.home_college_image2).setEnabled(true);
                    getView().findViewById(R.id.home_college_image2).setClickable(true);
                    getView().findViewById(R.id.home_college_image3).setEnabled(true);
                    getView().findViewById(R.id.home_college_image3).setClickable(true);
                    getView().findViewById(R.id.home_college_image4).setEnabled(true);
                    getView().findViewById(R.id.home_college_image4).setClickable(true);
                    expandedImage.setVisibility(View.GONE);
                    showPage(thumbView);
                    showPage(thumbView);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ImageView) thumbView).setScaleType(ImageView.ScaleType.FIT_CENTER);
                            ((ImageView) thumbView).setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    }, 10);
                }

            });
            set.start();
            // Stored only after starting, so the next call to zoomIntoImage can cancel this set.
            currentAnimator = set;

        }
    }

    /**
     * The thumbnail's tag holds its 1-based image number as text; with tag "3" and five images the
     * pager goes to page 2, and when there are fewer images than the tag's number it goes to page
     * 0. A missing or non-numeric tag, or a null image list, throws; the catch then only logs it
     * and the gallery stays hidden.
     */
    private void showPage(View thumbView) {

        try {
            if (thumbView != null) {
                int pos = Integer.parseInt(thumbView.getTag().toString());

                if (college.images.size() >= pos) {
                    viewPager.setCurrentItem(pos - 1, true);
                }
                else if (college.images.size() > 0) {
                    viewPager.setCurrentItem(0, true);
                }

                galleryAdapter.notifyDataSetChanged();

                viewPager.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex) {
            Log.e("home fragment ", " exception " + ex);
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fields assigned here are used by the click and page listeners after this method
        // returns.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        closeButton = ((ImageButton) view.findViewById(R.id.home_expanded_image_cross));
        progressBar = ((ProgressBar) view.findViewById(R.id.home_image_progressbar_pager));
        // One loader serves the logo and the banner; its scale type is switched between the two
        // display calls, so the order matters.
        NetworkImageLoader imageLoader = new NetworkImageLoader(getActivity(), 0);
        imageLoader.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // college is only set in onCreate(Bundle) after the arguments have been parsed; when they
        // could not be, the page stays empty.
        if (college == null) return view;
        imageLoader.display(college.logo, view.findViewById(R.id.home_college_logo));
        imageLoader.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLoader.display(college.banner, view.findViewById(R.id.home_banner));

        PagerScrollView scrollView = ((PagerScrollView) view.findViewById(R.id.home_scroll_view));
        // The hosting activity is passed as the scroll listener, and the tag tells it which
        // fragment the scroll view belongs to.
        scrollView.setScrollViewListener(getActivity());
        scrollView.setTag(logTag);

        WebView articleView = (WebView) view.findViewById(R.id.institute_overview);
        articleView.setBackgroundColor(Color.TRANSPARENT);
        // The article is HTML wrapped by Utils and drawn over a transparent background.
        articleView.loadDataWithBaseURL(null, Utils.wrapHtmlLightText(college.article), null, "utf-8", null);

        ((TextView) view.findViewById(R.id.home_college_name)).setText(college.name);
        if (college.images != null) {
            int size = college.images.size();
            // Thumbnails are filled only when there are at least four images. The extra 1 makes up
            // for integer division: with six images the step is 100/6 + 1 = 17, so the last page
            // gives 102, which the bar clamps to its maximum, where 16 would only reach 96. The
            // second bar shows the share of the four thumbnails, here 68.
            if (size >= 4) {
                progressStep = (100 / size) + 1;
                progressBar.setProgress(progressStep);
                ((ProgressBar) view.findViewById(R.id.home_image_progressbar)).setProgress(progressStep * 4);
                imageLoader.display(college.images.get(0), view.findViewById(R.id.home_college_image1));
                imageLoader.display(college.images.get(1), view.findViewById(R.id.home_college_image2));
                imageLoader.display(college.images.get(2), view.findViewById(R.id.home_college_image3));
                imageLoader.display(college.images.get(3), view.findViewById(R.id.home_college_image4));
            }
        }


        // The pager is built in every case; the adapter gets the image list as it is, even when
        // that list is null.
        viewPager = ((ViewPager) view.findViewById(R.id.home_zoom_college_image));
        viewPager.setPageTransformer(true, new PageTransformer());
        galleryAdapter = new ImagePagerAdapter(this, getChildFragmentManager(), college.images);
        viewPager.setAdapter(galleryAdapter);
        viewPager.setCurrentItem(0, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page positions are 0-based, so the first page shows one step.
                progressBar.setProgress((progressStep * (position + 1)));
            }

            @Override
            public void onPageScrollStateChanged(int value) {

            }
        });


        // A horizontal list is shown only when there is at least one video; otherwise the list is
        // removed and the header is dimmed, and tapping it shows a toast.
        if (college.videos != null && college.videos.size() >= 1) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.home_videos_list);
            recyclerView.setAdapter(new VideoAdapter(getActivity(), college.videos));
            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManagaer);
            view.findViewById(R.id.videos_header).setAlpha(1.0f);
        }
        else {
            view.findViewById(R.id.home_videos_list).setVisibility(View.GONE);
            view.findViewById(R.id.videos_header).setAlpha(0.5f);
        }

        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The blurred logo is read from the bundled assets under images/ using the whole local
        // path of the logo, while onCreate uses only the last path segment of the banner. If the
        // asset cannot be opened, the IOException is printed and the blurred view stays empty.
        try {
            String logoName = "images/" + college.logo.local;
            InputStream msg = getResources().getAssets().open(logoName);
            if (msg != null) {
                Bitmap avatar = BitmapFactory.decodeStream(msg);
                msg.close();
                Bitmap blurredBitmap = ImageBlurUtil.blur(getActivity(), avatar, 25);
                ((ImageView) view.findViewById(R.id.home_college_logo_blur)).setImageBitmap(blurredBitmap);
            }
        }
        catch (IOException io) {
            io.printStackTrace();
        }

        // The full-page background.
        View bannerView = view.findViewById(R.id.app_background_banner);

        // A blurred banner already decoded by onCreate(Bundle) is reused. Otherwise the unblurred banner
        // is loaded over the network.
        if (HomeActivity.blurredBanner != null)
            bannerView.setBackground(new BitmapDrawable(getResources(), HomeActivity.blurredBanner));
        else
            new NetworkImageLoader(getActivity(), 0).display(college.banner, bannerView);

        // Every tap goes to onClick, which decides by view id.
        view.findViewById(R.id.home_college_image1).setOnClickListener(this);
        view.findViewById(R.id.home_college_image2).setOnClickListener(this);
        view.findViewById(R.id.home_college_image3).setOnClickListener(this);
        view.findViewById(R.id.home_college_image4).setOnClickListener(this);
        view.findViewById(R.id.home_share).setOnClickListener(this);
        view.findViewById(R.id.videos_header).setOnClickListener(this);
        closeButton.setOnClickListener(this);


        return view;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            String collegeJson = extras.getString("about_college");
            try {
                // The JsonFactory lives on the activity and is created on first use, so later
                // fragments reuse it.
                if (null == ((HomeActivity) getActivity()).parser)
                    ((HomeActivity) getActivity()).parser = new JsonFactory();
                JsonParser jsonVal = ((HomeActivity) getActivity()).parser.createParser(collegeJson);


                // Moves the parser to the first token, which CollegeProfile.fromJson reads from.
                jsonVal.nextToken();
                college = CollegeProfile.fromJson(jsonVal);
                if (college != null) {
                    // These static HomeActivity fields outlive this fragment; bannerMedia is set
                    // even when the banner is null.
                    HomeActivity.bannerMedia = college.banner;
                    try {
                        if (college.banner != null && college.banner.local != null) {
                            // Only the file name after the last "/" is kept, and it is looked up
                            // under images/ in the assets.
                            String[] bannerParts = college.banner.local.split("/");
                            if (bannerParts.length > 0) {
                                String bannerName = bannerParts[bannerParts.length - 1];
                                // try-with-resources closes the asset stream once the bitmap is
                                // decoded, before the blur step.
                                try (InputStream banner = getActivity().getAssets().open("images/" + bannerName)) {
                                    HomeActivity.bannerBitmap = BitmapFactory.decodeStream(banner);
                                }
                                HomeActivity.blurredBanner = ImageBlurUtil.blurWithDefaultRadius(getActivity(), HomeActivity.bannerBitmap);
                            }
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            catch (IOException ex) {
                Utils.logError(logTag, ex);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // BaseFragment gets the click first; the switch below then handles this fragment's own
        // views.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.videos_header:
                if (college != null) {
                    // The header stays clickable even when it is dimmed; it then explains the
                    // missing videos with a toast.
                    if (college.videos == null || college.videos.size() <= 0)
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.video_not_available), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.home_college_image1:
            case R.id.home_college_image2:
            case R.id.home_college_image3:
            case R.id.home_college_image4:
                // All four thumbnails are disabled before the zoom starts, so a second tap cannot
                // start another one; both animator callbacks re-enable them.
                if (getView() != null) {
                    getView().findViewById(R.id.home_college_image1).setEnabled(false);
                    getView().findViewById(R.id.home_college_image1).setClickable(false);
                    getView().findViewById(R.id.home_college_image2).setEnabled(false);
                    getView().findViewById(R.id.home_college_image2).setClickable(false);

                    getView().findViewById(R.id.home_college_image3).setEnabled(false);
                    getView().findViewById(R.id.home_college_image3).setClickable(false);
                    getView().findViewById(R.id.home_college_image4).setEnabled(false);
                    getView().findViewById(R.id.home_college_image4).setClickable(false);
                    zoomIntoImage(view);
                    break;
                }
                // without a root view, fall through and hide the expanded image
            case R.id.home_expanded_image_cross:
                viewPager.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                break;
            case R.id.home_share:
                // Shares a plain-text message with a link to the app's store page, built from the
                // package name. startActivity throws when no app can handle ACTION_SEND; the
                // exception is only printed.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "Click here to download your personalised guide about " +
                            getActivity().getResources().getString(R.string.app_name)
                            + ": https://play.google.com/store/apps/details?id="
                            + getActivity().getPackageName());
                    intent.setType("text/plain");
                    startActivity(intent);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }
}
