/*
 * Measures the drawer so that its height is only its handle's plus its content's, rather than the
 * full height its parent offers.
 */
package com.syrivan.skitudelibrary.TrackingActivities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * A SlidingDrawer as tall as its handle and content, instead of filling its parent.
 */
public class WrappingSlidingDrawer extends SlidingDrawer {

    public WrappingSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        View handle = getHandle();
        View content = getContent();
        // The handle is measured first because its height is taken off the space left for the
        // content.
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        int height = heightSpecSize - handle.getMeasuredHeight();
        // The content may use at most what remains: with 800 px offered and a 60 px handle, it
        // gets an AT_MOST spec of 740 px.
        content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        height = handle.getMeasuredHeight() + content.getMeasuredHeight();
        int width = Math.max(handle.getMeasuredWidth(), content.getMeasuredWidth());
        // An exact width spec is kept as given; otherwise the width is that of the wider child.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? widthSpecSize : width, height);
    }
}
