package com.albenia.demoapp.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albenia.demoapp.app.R;
import com.albenia.demoapp.course.Media;
import com.albenia.demoapp.helper.NetworkImageLoader;

import java.util.ArrayList;

/**
 * Pages of the expanded college gallery, one image each. A tap on a page asks the host to hide
 * the gallery.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The screen that shows the expanded gallery.
     */
    public interface ExpandedImageHost {
        void hideExpandedImage();
    }

    private ExpandedImageHost host;
    private ArrayList<Media> images;

    /**
     * fm should be the host's child fragment manager, so that the pages find the host as their
     * parent fragment.
     */
    public ImagePagerAdapter(ExpandedImageHost host, FragmentManager fm, ArrayList<Media> images) {
        super(fm);
        this.host = host;
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        ImagePageFragment page = ImagePageFragment.newInstance(images.get(position));
        page.host = host;
        return page;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * One gallery image shown whole.
     */
    public static class ImagePageFragment extends Fragment implements View.OnClickListener {

        private static final String ARG_MEDIA = "media";

        // Set by the adapter; a page restored by the system uses its parent fragment instead.
        ExpandedImageHost host;

        public ImagePageFragment() {
        }

        public static ImagePageFragment newInstance(Media media) {
            ImagePageFragment fragment = new ImagePageFragment();
            Bundle args = new Bundle();
            args.putParcelable(ARG_MEDIA, media);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_image_page, container, false);
            ImageView image = (ImageView) view.findViewById(R.id.image_page);
            Media media = getArguments() != null ? getArguments().getParcelable(ARG_MEDIA) : null;
            NetworkImageLoader loader = new NetworkImageLoader(getActivity(), 0);
            loader.setScaleType(ImageView.ScaleType.FIT_CENTER);
            loader.display(media, image);
            image.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            Fragment parent = getParentFragment();
            ExpandedImageHost target = parent instanceof ExpandedImageHost ? (ExpandedImageHost) parent : host;
            if (target != null) {
                target.hideExpandedImage();
            }
        }
    }
}
