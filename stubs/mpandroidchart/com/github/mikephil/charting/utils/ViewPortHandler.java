// Stand-in for MPAndroidChart 2.2.x's ViewPortHandler (MPAndroidChart is not served): the area the bars are drawn in.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
