package com.albenia.demoapp.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picture at the intent's data Uri without any screen: turns it upright by its EXIF
 * orientation, cuts the centred square and writes it as JPEG to the EXTRA_OUTPUT Uri. Finishes at
 * once with RESULT_OK and the output Uri, or RESULT_CANCELED on any failure.
 */
public class CropImageActivity extends Activity
{
    private static final int JPEG_QUALITY = 90;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        Uri source = getIntent().getData();
        Uri output = getIntent().getParcelableExtra( MediaStore.EXTRA_OUTPUT );
        try
        {
            cropToSquare( source, output );
            setResult( RESULT_OK, new Intent().setData( output ) );
        }
        catch ( Exception e )
        {
            setResult( RESULT_CANCELED );
        }
        finish();
    }

    private void cropToSquare( Uri source, Uri output ) throws IOException
    {
        ContentResolver resolver = getContentResolver();
        InputStream in = resolver.openInputStream( source );
        Bitmap bitmap;
        try
        {
            bitmap = BitmapFactory.decodeStream( in );
        }
        finally
        {
            in.close();
        }
        if ( bitmap == null )
        {
            throw new IOException( "not an image: " + source );
        }

        RotatedBitmap rotated = new RotatedBitmap( bitmap, readRotation( resolver, source ) );
        int width = rotated.getRotatedWidth();
        int height = rotated.getRotatedHeight();
        int size = Math.min( width, height );
        // The rotation matrix draws the upright picture at (0,0); shifting it by half the extra
        // width or height leaves the centred square on the canvas.
        Matrix matrix = rotated.createRotationMatrix();
        matrix.postTranslate( -( width - size ) / 2f, -( height - size ) / 2f );
        Bitmap square = Bitmap.createBitmap( size, size, Bitmap.Config.ARGB_8888 );
        new Canvas( square ).drawBitmap( bitmap, matrix, new Paint( Paint.FILTER_BITMAP_FLAG ) );
        rotated.recycle();

        // A file Uri is written directly; the resolver would go through a file descriptor.
        OutputStream out = ContentResolver.SCHEME_FILE.equals( output.getScheme() )
                ? new FileOutputStream( output.getPath() )
                : resolver.openOutputStream( output );
        try
        {
            if ( !square.compress( Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out ) )
            {
                throw new IOException( "could not write " + output );
            }
        }
        finally
        {
            out.close();
            square.recycle();
        }
    }

    /**
     * Clockwise degrees from the EXIF orientation; 0 when there is none. A content Uri can only be
     * read from Android 7 on (ExifInterface over a stream).
     */
    private int readRotation( ContentResolver resolver, Uri source ) throws IOException
    {
        ExifInterface exif;
        if ( ContentResolver.SCHEME_FILE.equals( source.getScheme() ) )
        {
            exif = new ExifInterface( source.getPath() );
        }
        else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
        {
            InputStream in = resolver.openInputStream( source );
            try
            {
                exif = new ExifInterface( in );
            }
            finally
            {
                in.close();
            }
        }
        else
        {
            return 0;
        }
        switch ( exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL ) )
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
