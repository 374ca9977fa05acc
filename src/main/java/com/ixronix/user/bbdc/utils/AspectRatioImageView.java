package com.ixronix.user.bbdc.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Class to overcome the issue of retaining original image aspect ratio when scaling with different screen size
 */


public class AspectRatioImageView extends ImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No image, or one without an intrinsic width, has no aspect ratio to keep.
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);

        int width = originalWidth;
        int height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();

        setMeasuredDimension(width, height);
    }

}
