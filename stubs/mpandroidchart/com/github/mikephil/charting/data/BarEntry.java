// Stand-in for MPAndroidChart 2.2.x's BarEntry (MPAndroidChart is not served).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
