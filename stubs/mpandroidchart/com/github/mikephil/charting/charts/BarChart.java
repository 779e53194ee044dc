// Stand-in for MPAndroidChart 2.2.x's BarChart (MPAndroidChart is not served): holds its BarData
// and draws plain bars, the left axis with its grid, the x labels, and values when the set asks;
// a tap on a bar selects it and tells the listener.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws only the first data set as plain bars scaled up from zero, with a fixed left axis, the x
 * labels, a one-entry legend and the description, and selects the bar under a finger lifted inside
 * the bar area; unlike the library, it never zooms, drags or scrolls.
 */
public class BarChart extends View {
    private BarData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlight;
    private String description = "Description";
    private boolean touchEnabled = true;
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean drawGridBackground = true;
    private float phase = 1f;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(BarData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** This chart does not zoom, so there is nothing to turn on or off. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** Grows the bars from the bottom over durationMillisY. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // durationMillisX is ignored, so the bars only grow upward, whereas the library also
        // animates along the x axis.
        animator.setDuration(durationMillisY);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private int slots() {
        int n = data.getXVals().size();
        for (BarEntry e : data.getDataSets().get(0).getEntries()) n = Math.max(n, e.getXIndex() + 1);
        return Math.max(n, 1);
    }

    private float maxValue() {
        float max = 0;
        for (BarEntry e : data.getDataSets().get(0).getEntries()) max = Math.max(max, e.getVal());
        return max > 0 ? max : 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float text = paint.getTextSize();
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            canvas.drawText("No chart data available.", text, getHeight() / 2f, paint);
            return;
        }
        IBarDataSet set = data.getDataSets().get(0);
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        RectF content = viewPortHandler.getContentRect();
        content.set(getPaddingLeft() + (axisLeft.isEnabled() ? text * 3 : text),
                getPaddingTop() + text * (bottom ? 1.5f : 2.5f),
                getWidth() - getPaddingRight() - text,
                getHeight() - getPaddingBottom() - text * (bottom ? 2f : 1f) - (legend.isEnabled() ? text * 1.5f : 0));
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        float max = maxValue();
        if (axisLeft.isEnabled()) {
            // The left axis always runs from zero to the largest value in five steps of a quarter
            // (largest 8 gives 0, 2, 4, 6, 8), unlike the library, which picks its own range and
            // label count.
            for (int i = 0; i <= 4; i++) {
                float y = content.bottom - content.height() * i / 4f;
                if (axisLeft.isDrawGridLinesEnabled()) {
                    paint.setColor(axisLeft.getGridColor());
                    canvas.drawLine(content.left, y, content.right, y, paint);
                }
                paint.setColor(Color.DKGRAY);
                String label = String.valueOf(Math.round(max * i / 4f * 10) / 10f);
                canvas.drawText(label, content.left - paint.measureText(label) - text / 3, y + text / 3, paint);
            }
            if (axisLeft.isDrawAxisLineEnabled()) {
                canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
            }
        }
        // The right axis gets only its line here, with no labels or grid, unlike the library,
        // whose right axis shows labels by default.
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            paint.setColor(Color.DKGRAY);
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }
        float slot = content.width() / slots();
        for (int i = 0; i < data.getXVals().size(); i++) {
            float x = content.left + slot * i + slot / 2;
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(xAxis.getGridColor());
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            if (xAxis.isEnabled()) {
                paint.setColor(Color.DKGRAY);
                String label = data.getXVals().get(i);
                canvas.drawText(label, x - paint.measureText(label) / 2,
                        bottom ? content.bottom + text * 1.3f : content.top - text / 2, paint);
            }
        }
        float barWidth = slot * (100 - set.getBarSpacePercent()) / 100f;
        for (BarEntry e : set.getEntries()) {
            float left = content.left + slot * e.getXIndex() + (slot - barWidth) / 2;
            float top = content.bottom - content.height() * e.getVal() / max * phase;
            if (drawBarShadow) {
                paint.setColor(Color.rgb(215, 215, 215));
                canvas.drawRect(left, content.top, left + barWidth, content.bottom, paint);
            }
            boolean selected = highlight != null && highlight.getXIndex() == e.getXIndex();
            paint.setColor(selected ? set.getHighLightColor() : set.getColor());
            canvas.drawRect(left, top, left + barWidth, content.bottom, paint);
            if (set.isDrawValuesEnabled()) {
                String value = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(e.getVal(), e, 0, viewPortHandler)
                        : String.valueOf(e.getVal());
                paint.setColor(Color.DKGRAY);
                canvas.drawText(value, left + barWidth / 2 - paint.measureText(value) / 2,
                        drawValueAboveBar ? top - text / 3 : top + text, paint);
            }
        }
        paint.setColor(Color.DKGRAY);
        if (legend.isEnabled() && set.getLabel() != null) {
            float y = getHeight() - getPaddingBottom() - text / 3;
            paint.setColor(set.getColor());
            canvas.drawRect(content.left, y - text, content.left + text, y, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), content.left + text * 1.5f, y, paint);
        }
        if (description != null && !description.isEmpty()) {
            canvas.drawText(description, content.right - paint.measureText(description), content.bottom - text / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            RectF content = viewPortHandler.getContentRect();
            int index = (int) Math.floor((event.getX() - content.left) / (content.width() / slots()));
            BarEntry hit = null;
            for (BarEntry e : data.getDataSets().get(0).getEntries()) {
                if (e.getXIndex() == index) hit = e;
            }
            if (hit != null && content.contains(event.getX(), event.getY())) {
                highlight = new Highlight(index, 0);
                if (selectionListener != null) selectionListener.onValueSelected(hit, 0, highlight);
            } else {
                highlight = null;
                if (selectionListener != null) selectionListener.onNothingSelected();
            }
            invalidate();
        }
        return true;
    }
}
