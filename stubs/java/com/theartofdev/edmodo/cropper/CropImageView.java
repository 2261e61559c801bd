// Stand-in for Android Image Cropper's CropImageView (not served here): an image view with a crop window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CropImageView extends AppCompatImageView {

    // In image pixels; null is the whole image.
    private Rect cropRect;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // What a drag of the crop window's edges sets.
    public void setCropRect(Rect rect) {
        cropRect = rect;
    }

    public Bitmap getCroppedImage() {
        Bitmap image = ((BitmapDrawable) getDrawable()).getBitmap();
        Rect r = cropRect != null ? cropRect : new Rect(0, 0, image.getWidth(), image.getHeight());
        return Bitmap.createBitmap(image, r.left, r.top, r.width(), r.height());
    }
}
