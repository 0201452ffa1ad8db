/*
 * Turns the pager's horizontal swiping into vertical paging. Each touch has its coordinates mapped
 * onto the other axis before the parent pager sees it, and the page transformer stacks pages top
 * to bottom while fading and scaling them. onInterceptTouchEvent maps the event, asks the parent,
 * then maps it back so children get the original coordinates.
 */
package com.kp.epaperpdf.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from the constructor, so every instance gets the transformer and no edge glow before
     * its first layout. The true argument draws pages in reverse order.
     */
    private void init() {
        setPageTransformer(true, new ZoomOutPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    // Swaps the X and Y coordinates so the horizontal paging logic handles vertical swipes.
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        // The coordinates are scaled rather than simply exchanged, so each keeps its relative
        // position along the other axis. On a 1080 by 1920 view, a touch at (540, 480) becomes
        // (270, 960), and a second call gives back (540, 480). The same event object is changed
        // and returned.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        ev.setLocation(newX, newY);

        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev); // return touch coordinates to original reference frame for any child views
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The event keeps its mapped coordinates after this call.
        return super.onTouchEvent(swapXY(ev));
    }

    private class ZoomOutPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // position is the page's offset from the current page, in pages: 0 is centred, -1 is
            // one page before and 1 is one page after.
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0f);

            } else if (position <= 1) { // [-1,1]
                // Pages at or after the centre fade out linearly: position 0.3 gives alpha 0.7,
                // and 1 gives 0.
                if (position >= 0) {
                    // This page is moving off to the top
                    view.setAlpha(1 - position);
                } else if (position > -1.0f && position < 0.0f) {
                    // A page entering from before shrinks no smaller than 0.75. Position -0.5
                    // gives max(0.75, 0.5) = 0.75, and -0.1 gives 0.9 with alpha 0.9.
                    float scaleFactor = Math.max(0.75f, 1 - Math.abs(position));

                    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                    float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                    if (position < 0) {
                        view.setTranslationX(horzMargin - vertMargin / 2);
                    } else {
                        view.setTranslationX(-horzMargin + vertMargin / 2);
                    }

                    // Scale the page down (between 0.75 and 1)
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);

                    // Fade the page in.
                    view.setAlpha(position + 1);

                } else {
                    // Exactly -1: the page is fully off-screen.
                    view.setAlpha(0f);
                }

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0f);
            }
            // These lines run for every position and replace any translationX set above. Shifting
            // by -width*position cancels the pager's own sideways slide, and translationY of
            // position*height lays the pages out vertically.
            view.setTranslationX(view.getWidth() * -position);
            view.setTranslationY(position * view.getHeight());
        }
    }
}
