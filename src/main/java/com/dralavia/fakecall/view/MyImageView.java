package com.dralavia.fakecall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dralavia.fakecall.util.AnalyticsHelper;

/**
 * ImageView that survives drawing a bitmap that was already recycled (the screens recycle their
 * decoded bitmaps once saved). The failure is reported under the label given by setPosition, which
 * names where the view lives.
 */
public class MyImageView extends ImageView {
    private String position = "";

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            // "Canvas: trying to use a recycled bitmap": the frame is skipped instead of crashing.
            AnalyticsHelper.trackException(getContext(), "MyImageView/" + position, e, false);
            e.printStackTrace();
        }
    }
}
