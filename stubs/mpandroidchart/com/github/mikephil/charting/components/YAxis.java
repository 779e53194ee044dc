// Stand-in for MPAndroidChart 2.2.x's YAxis (MPAndroidChart is not served).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
