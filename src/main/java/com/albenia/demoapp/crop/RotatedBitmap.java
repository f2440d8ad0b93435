/*
 * Pairs a bitmap with a rotation in degrees and works out what is needed to draw it rotated. The
 * width and height getters swap when the rotation is an odd multiple of 90, and the matrix builder
 * uses them to recentre the result.
 */
package com.albenia.demoapp.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

class RotatedBitmap
{
    private Bitmap bitmap;
    private int    rotation;

    public RotatedBitmap( Bitmap ibitmap, int irotation )
    {
        bitmap = ibitmap;
        // Reduces the rotation to the range -359..359, so 450 becomes 90; setRotation stores its
        // value as given.
        rotation = irotation % 360;
    }

    public int getRotation()
    {
        return rotation;
    }

    public void setRotation( int rotation )
    {
        this.rotation = rotation;
    }

    public void setBitmap( Bitmap bitmap )
    {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public Matrix createRotationMatrix()
    {
        Matrix matrix = new Matrix();
        if ( bitmap == null || rotation == 0 )
        {
            return matrix;
        }
        // Moves the bitmap's centre to the origin, rotates about it, then moves it to the centre
        // of the rotated bounds; a 200x100 bitmap at 90 degrees ends centred at (50,100).
        matrix.preTranslate( -( bitmap.getWidth() / 2 ), -( bitmap.getHeight() / 2 ) );
        matrix.postRotate( rotation );
        matrix.postTranslate( getRotatedWidth() / 2, getRotatedHeight() / 2 );
        return matrix;
    }

    public boolean isSideways()
    {
        // True for 90, 270 and -90, since 270/90 = 3 is odd; integer division makes 45 count as
        // not sideways.
        return ( ( rotation / 90 ) % 2 != 0 );
    }

    public int getRotatedHeight()
    {
        if ( bitmap == null )
        {
            return 0;
        }
        return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public int getRotatedWidth()
    {
        if ( bitmap == null )
        {
            return 0;
        }
        return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
    }

    public void recycle()
    {
        if ( bitmap != null )
        {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
