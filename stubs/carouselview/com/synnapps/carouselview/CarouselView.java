// Stand-in for CarouselView (com.synnapps:carouselview is not served): a ViewPager whose pages the
// ViewListener makes, with a row of page dots under it (outlined in the stroke colour, filled in
// the page colour, the current one in the fill colour). It turns the pages by itself every slide
// interval until stopCarousel(). With snap off the current dot follows the swipe.
package com.synnapps.carouselview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Paging, autoplay and the page dots are all done here with a plain ViewPager and a hand-drawn dot
 * row. Autoplay starts only in setPageCount(), after the slide interval (3500 ms by default), and
 * wraps around: with 4 pages it goes from index 3 to (3 + 1) % 4 = 0. Only stopCarousel() sets
 * autoPlay, and it sets it to false, so nothing starts the slides again. A new slide interval
 * takes effect at the next post.
 */
public class CarouselView extends FrameLayout {
    private final ViewPager pager;
    private final Dots dots;
    private ViewListener viewListener;
    private int pageCount;
    private int slideInterval = 3500;
    private boolean autoPlay = true;
    private boolean snap = true;
    private int strokeColor = Color.WHITE, pageColor = Color.TRANSPARENT, fillColor = Color.WHITE;
    private int scrolledPage;
    private float scrolledOffset;

    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            if (autoPlay && pageCount > 0) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pageCount, true);
                postDelayed(this, slideInterval);
            }
        }
    };

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new Dots(context);
        float density = getResources().getDisplayMetrics().density;
        addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (24 * density), Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrolledPage = position;
                scrolledOffset = positionOffset;
                dots.invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                dots.invalidate();
            }
        });
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    /** Builds the pages through the ViewListener. */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return CarouselView.this.pageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = viewListener.setViewForPosition(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        dots.invalidate();
        removeCallbacks(slide);
        if (autoPlay) postDelayed(slide, slideInterval);
    }

    public void setSlideInterval(int slideInterval) {
        this.slideInterval = slideInterval;
    }

    public void stopCarousel() {
        autoPlay = false;
        removeCallbacks(slide);
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        dots.invalidate();
    }

    public void setPageColor(int color) {
        pageColor = color;
        dots.invalidate();
    }

    public void setFillColor(int color) {
        fillColor = color;
        dots.invalidate();
    }

    private class Dots extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Dots(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (pageCount == 0) return;
            float radius = 3 * getResources().getDisplayMetrics().density;
            float gap = radius * 4;
            float start = getWidth() / 2f - gap * (pageCount - 1) / 2f;
            float y = getHeight() / 2f;
            for (int i = 0; i < pageCount; i++) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(pageColor);
                canvas.drawCircle(start + gap * i, y, radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(strokeColor);
                canvas.drawCircle(start + gap * i, y, radius, paint);
            }
            float current = snap ? pager.getCurrentItem() : scrolledPage + scrolledOffset;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawCircle(start + gap * current, y, radius, paint);
        }
    }
}
