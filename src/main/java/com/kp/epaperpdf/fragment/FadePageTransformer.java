package com.kp.epaperpdf.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Fades a page as it slides away from the centre. */
public class FadePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
