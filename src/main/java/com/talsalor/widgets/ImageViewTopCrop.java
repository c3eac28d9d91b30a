/*
 * An ImageView that scales its drawable to the view's width and anchors it at the top-left corner,
 * so any extra height is cropped at the bottom.
 */
package com.talsalor.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTopCrop extends ImageView {

    public ImageViewTopCrop(final Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public ImageViewTopCrop(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public ImageViewTopCrop(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(final int l, final int t, final int r, final int b) {
        final Matrix matrix = getImageMatrix();
        if (getDrawable() != null && matrix != null) {
            // Recomputed on every new frame before super applies it. For example, a
            // 1080-pixel-wide view and a 540-pixel drawable give 2.0, so a 300-pixel-tall image
            // becomes 600 tall.
            final float scaleFactor = (float) (r - l) / (float) getDrawable().getIntrinsicWidth();
            matrix.setScale(scaleFactor, scaleFactor, 0, 0);
            setImageMatrix(matrix);
        }
        return super.setFrame(l, t, r, b);
    }

}
