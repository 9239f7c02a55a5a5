/*
 * SurfaceView that, once given a positive width ratio and height ratio, measures itself to the
 * largest size of that ratio that fits inside the space its parent offers. setAspectRatio stores
 * the ratio and requests layout, and onMeasure does the fitting. Until both values are positive,
 * it measures like a plain SurfaceView.
 */
package com.caldelio.player.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class AspectRatioSurfaceView extends SurfaceView {

    /**
     * -1 on both means no ratio is set; onMeasure treats any value of 0 or below the same way.
     */
    private int widthRatio = -1;
    private int heightRatio = -1;

    public AspectRatioSurfaceView(Context context) {
        super(context);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Set a aspect ratio like: {@code 4x3}
     * @param widthRatio Width pair.
     * @param heightRatio Height pair.
     */
    public void setAspectRatio(int widthRatio, int heightRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        // Needed for the new ratio to take effect, because onMeasure only runs on the next layout
        // pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthRatio > 0 && heightRatio > 0) {
            int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
            int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

            // Height if the full offered width is used, e.g. 1080 wide at 16x9 gives 1080*9/16 =
            // 607 after integer division.
            int calculatedHeight = originalWidth * heightRatio / widthRatio;
            int finalWidth;
            int finalHeight;
            // Too tall to fit, so the full height is used and the width is shrunk instead, e.g.
            // 1920x800 at 16x9 gives 800*16/9 = 1422 by 800.
            if (calculatedHeight > originalHeight) {
                finalWidth = originalHeight * widthRatio / heightRatio;
                finalHeight = originalHeight;
            } else {
                finalWidth = originalWidth;
                finalHeight = calculatedHeight;
            }
            // EXACTLY fixes the measurement to the fitted size whatever modes the original specs
            // had.
            super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
