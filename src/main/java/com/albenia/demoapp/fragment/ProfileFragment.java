/*
 * Shows and edits the profile held in HomeActivity.currentUser, and turns a newly chosen picture
 * into JPEG bytes. On resume it fills the name and phone rows and swaps each one to an input field
 * when its value is missing; the edit clicks do the same swap on demand. The update button then
 * gathers only the visible inputs into a map for the host. The picture path starts in
 * launchImageChooser, which opens a gallery or camera chooser from the activity, continues in
 * onIntentResult, which starts the cropper, and ends in onUriPicked, which scales and compresses
 * the cropped image. Results reach the host only through ProfileFragmentListener, which onAttach
 * requires and onDetach clears.
 */
package com.albenia.demoapp.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.helper.AppConfig;
import com.albenia.demoapp.helper.RequestManager;
import com.albenia.demoapp.course.EmailCollector;
import com.albenia.demoapp.crop.ImageCropper;
import com.albenia.demoapp.callback.PickerCallback;
import com.albenia.demoapp.widget.CircularImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileFragment extends Fragment implements View.OnClickListener,
        PickerCallback {

    /**
     * Set in onAttach and cleared in onDetach; every call through it is guarded against null.
     */
    private ProfileFragmentListener listener;
    /**
     * The camera capture target, set by launchImageChooser and read by onIntentResult and
     * onAccepted.
     */
    private Uri imageUri;
    private File imageFile;

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment ProfileFragment.
     */
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_profile, container, false);
        layout.findViewById(R.id.profile_name_edit).setOnClickListener(this);
        layout.findViewById(R.id.profile_phone_edit).setOnClickListener(this);
        layout.findViewById(R.id.profile_update_button).setOnClickListener(this);
        layout.findViewById(R.id.profile_image_update).setOnClickListener(this);
        return layout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement ProfileFragmentListener; otherwise attaching fails with a
            // ClassCastException that names the context.
            listener = (ProfileFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ProfileFragmentListener");
        }
    }

    @Override
    public void onUriPicked(Uri uri) {
        // A null uri is ignored. The image is shown first, then read from uri.getPath(), so the
        // uri must point to a local file.
        if (uri != null) {
            if (getView() != null) {
                CircularImageView profileImage = ((CircularImageView) getView().findViewById(R.id.profile_image));
                profileImage.setImageURI(uri);
            }
            File imageFile = new File(uri.getPath());
            Bitmap originalImage = null;
            try (FileInputStream inputStream = new FileInputStream(imageFile)) {
                originalImage = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A file that can't be read or decoded gives no picture to send.
            if (originalImage == null) return;
            // Worked numbers: 1400x700 has ratio 2 and becomes 700x350, and 600x1200 has ratio 0.5
            // and becomes 300x600. A square image takes the second branch and becomes 600x600, so
            // small pictures are enlarged.
            float ratio = (float) originalImage.getWidth() / originalImage.getHeight();
            int width;
            int height;
            // Landscape images are scaled to a width of 700, others to a height of 600
            if (ratio > 1) {
                width = 700;
                height = (int) (width / ratio);
            } else {
                height = 600;
                width = (int) (height * ratio);
            }
            originalImage = Bitmap.createScaledBitmap(originalImage, width, height, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The image is compressed as JPEG at quality 100, and these bytes are the only form in
            // which the picture leaves this fragment.
            originalImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageData = baos.toByteArray();
            // The camera capture file at imageUri is deleted here, because the cropped copy has
            // already been decoded.
            onAccepted();
            if(listener != null){
                listener.onProfileImageReady(imageData);
            }
        }
    }

    public void loadProfileImage() {
        // Both a view and a user are needed; otherwise nothing is loaded.
        if (getView() != null && HomeActivity.currentUser != null) {
            CircularImageView circularImageView = (CircularImageView) getView().findViewById(R.id.profile_image);
            // The default and error images are set before any URL is given.
            circularImageView.setDefaultImageResId(R.drawable.ic_profile_default);
            circularImageView.setErrorImageResId(R.drawable.ic_profile_default);
            String image = HomeActivity.currentUser.getDepartment();
            // The value from getDepartment is used as the image URL. It is loaded through the
            // shared RequestManager image loader only when it is non-empty.
            if (image != null && !image.isEmpty()) {
                circularImageView.setImageUrl(image, RequestManager.getInstance(getActivity()).getImageLoader());
            }
        }
    }

    @Override
    public void onAccepted() {
        // Deletes the file the camera intents were told to write. This does nothing before
        // launchImageChooser has run or when the file is absent.
        if(imageUri != null){
            File file = new File(imageUri.getPath());
            if(file.exists()){
                file.delete();
            }
        }
    }

    /**
     * Lets the host re-run the same view update that onResume performs.
     */
    public void refreshProfile() {
        updateProfileViews();
    }

    @Override
    public void onIntentResult(Intent intent) {
        Uri selectedImageUri;
        // A null intent falls back to imageUri, the file the camera intents were told to write.
        if (intent != null) {
            selectedImageUri = intent.getData();
        } else {
            selectedImageUri = imageUri;
        }
        // Each crop writes to the same "cropped" file in the app cache directory and replaces the
        // previous result. The cropper is started from the activity, which therefore receives its
        // result.
        File cacheCropped = new File(getActivity().getCacheDir(), "cropped");
        Uri croppedUri = Uri.fromFile(cacheCropped);
        ImageCropper.of(selectedImageUri, croppedUri).build().start(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener keeps callbacks that arrive after detach from reaching the old
        // host.
        listener = null;
    }

    private void updateProfileViews() {
        EmailCollector user;
        if (HomeActivity.currentUser != null && getView() != null) {
            user = HomeActivity.currentUser;
            TextView usernameTv, phoneTv;
            usernameTv = (TextView) getView().findViewById(R.id.profile_name);
            phoneTv = (TextView) getView().findViewById(R.id.profile_phone);
            // Set when either field is empty. The update button is shown only then, so a complete
            // profile hides it.
            boolean fieldMissing = false;
            String name = user.getFamilyName();
            if (name != null && !name.isEmpty()) {
                getView().findViewById(R.id.name_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.profile_name_til).setVisibility(View.GONE);
                usernameTv.setText(name);
            } else {
                fieldMissing = true;
                getView().findViewById(R.id.name_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.profile_name_til).setVisibility(View.VISIBLE);
            }
            String phone = user.getTitle();
            if (phone != null && !phone.isEmpty()) {
                getView().findViewById(R.id.phone_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.profile_phone_til).setVisibility(View.GONE);
                // The stored number is shown with a fixed prefix: "9876543210" displays as
                // "+91-9876543210".
                phoneTv.setText("+91-" + phone);
            } else {
                fieldMissing = true;
                getView().findViewById(R.id.phone_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.profile_phone_til).setVisibility(View.VISIBLE);
            }
            // The phone edit button is hidden when the user's limit equals AppConfig.DEFAULT_LIMIT
            // and shown for any other value.
            if (user.getLimit() == AppConfig.DEFAULT_LIMIT) {
                getView().findViewById(R.id.profile_phone_edit).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.profile_phone_edit).setVisibility(View.VISIBLE);
            }
            if (fieldMissing) {
                getView().findViewById(R.id.profile_update_button).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.profile_update_button).setVisibility(View.GONE);
            }
        }
    }

    private void submitProfileUpdate() {
        View rootView = getView();
        if (rootView != null) {
            HashMap<String, String> updateParams = new HashMap<>();
            // Only fields whose input layout is visible are sent, keyed by the text of the string
            // resources. With neither visible, the listener still gets an empty map. Values go as
            // typed, empty strings included.
            if (rootView.findViewById(R.id.profile_name_til).getVisibility() == View.VISIBLE) {
                String name = ((EditText) rootView.findViewById(R.id.profile_name_edit_text)).getText().toString();
                updateParams.put(getString(R.string.name), name);
            }
            if (rootView.findViewById(R.id.profile_phone_til).getVisibility() == View.VISIBLE) {
                String phoneNo = ((EditText) rootView.findViewById(R.id.profile_phone_edit_text)).getText().toString();
                updateParams.put(getString(R.string.phone_no), phoneNo);
            }
            if (listener != null) {
                listener.onProfileUpdate(updateParams);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Editing swaps the display row for its input, shows the update button and fills the
            // input with the current value.
            case R.id.profile_name_edit: {
                if (getView() != null) {
                    getView().findViewById(R.id.name_layout).setVisibility(View.GONE);
                    getView().findViewById(R.id.profile_name_til).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.profile_update_button).setVisibility(View.VISIBLE);
                    if (HomeActivity.currentUser != null) {
                        ((EditText) getView().findViewById(R.id.profile_name_edit_text)).setText(HomeActivity.currentUser.getFamilyName());
                    }
                }
                break;
            }
            case R.id.profile_phone_edit: {
                if (getView() != null) {
                    getView().findViewById(R.id.phone_layout).setVisibility(View.GONE);
                    getView().findViewById(R.id.profile_phone_til).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.profile_update_button).setVisibility(View.VISIBLE);
                    if (HomeActivity.currentUser != null) {
                        ((EditText) getView().findViewById(R.id.profile_phone_edit_text)).setText(HomeActivity.currentUser.getTitle());
                    }
                }
                break;
            }
            case R.id.profile_update_button: {
                submitProfileUpdate();
                break;
            }
            case R.id.profile_image_update: {
                launchImageChooser();
                break;
            }
        }
    }

    private void launchImageChooser() {

        // Without a user the file is named "ic_1234_profile.jpg"; otherwise the name comes from
        // getName(), so "demo" gives "ic_demo_profile.jpg".
        String userName = "1234";
        if (HomeActivity.currentUser != null) {
            userName = HomeActivity.currentUser.getName();
        }

        // The capture file sits in the root of external storage and keeps the same path for the
        // same user, so each capture overwrites the last one.
        imageFile = new File(Environment.getExternalStorageDirectory(),
                "ic_" + userName + "_profile.jpg");
        imageUri = Uri.fromFile(imageFile);
        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getActivity()
                .getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Each camera app gets its own explicit copy of the capture intent, pointed at imageUri
        // through EXTRA_OUTPUT.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName,
                    res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(intent);
        }
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        // The camera intents appear as extra choices beside the gallery pick.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        // Because it is started from the activity, the result arrives in the activity's
        // onActivityResult with REQUEST_PICK_IMAGE, not in this fragment.
        getActivity().startActivityForResult(chooserIntent, HomeActivity.REQUEST_PICK_IMAGE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are refreshed on every resume, so changes made to currentUser while the fragment
        // was away show on return.
        updateProfileViews();
        loadProfileImage();
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {
            // Registers this fragment as the activity's current one, then sets up the title,
            // action bar and apply button for it.
            activity.currentFragment = this;
            activity.updateTitle(-1);
            activity.showActionBar();
            activity.setApplyButtonVisible(true);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface ProfileFragmentListener {
        /**
         * Receives only the fields that were open for input, keyed by the name and phone string
         * resources.
         */
        void onProfileUpdate(HashMap<String, String> changes);

        /**
         * Receives the scaled JPEG bytes produced in onUriPicked.
         */
        void onProfileImageReady(byte[] imageData);
    }
}
