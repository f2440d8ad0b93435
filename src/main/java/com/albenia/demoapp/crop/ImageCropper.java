package com.albenia.demoapp.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts CropImageActivity, which writes the upright centred square of source to output as JPEG.
 * The result comes back to the activity's onActivityResult with REQUEST_CROP and, on success, the
 * output Uri as data.
 */
public class ImageCropper
{
    public static final int REQUEST_CROP = 6709;

    private final Uri source;
    private final Uri output;

    private ImageCropper( Uri source, Uri output )
    {
        this.source = source;
        this.output = output;
    }

    public static Builder of( Uri source, Uri output )
    {
        return new Builder( source, output );
    }

    public void start( Activity activity )
    {
        Intent intent = new Intent( activity, CropImageActivity.class );
        intent.setData( source );
        intent.putExtra( MediaStore.EXTRA_OUTPUT, output );
        activity.startActivityForResult( intent, REQUEST_CROP );
    }

    public static class Builder
    {
        private final Uri source;
        private final Uri output;

        Builder( Uri source, Uri output )
        {
            this.source = source;
            this.output = output;
        }

        public ImageCropper build()
        {
            return new ImageCropper( source, output );
        }
    }
}
