package com.velvitra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that takes the size given through setSize, e.g. a full-width width and the height
 * that keeps the image's ratio.
 */
public class AspectImageView extends ImageView {
    private int fixedWidth;
    private int fixedHeight;

    public AspectImageView(Context context) {
        super(context);
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both values must be positive to take effect; zero or a negative value on either side
     * measures like a plain ImageView.
     */
    public void setSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until setSize is called the view measures like a plain ImageView.
        if (fixedWidth > 0 && fixedHeight > 0) {
            // The parent's measure specs are ignored, so its limits do not cap this size.
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
