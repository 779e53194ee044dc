// Stand-in for MPAndroidChart 2.2.x's Legend (MPAndroidChart is not served): shown under the chart while enabled.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
