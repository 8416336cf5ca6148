/*
 * Scales ViewPager pages by their distance from the centre and nudges side pages slightly inward.
 */
package com.vellavio.music.ui.widgets.gallery;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {


        private static final float MIN_SCALE = 0.8f;
        private static final float MAX_SCALE = 1.0f;

        @Override
        public void transformPage(View view, float position) {
            if (position <= 1) { // [-Infinity,1]
                // Scale falls linearly from 1.0 at position 0 to 0.8 at ±1, so position 0.5 gives
                // 0.8 + 0.2 × 0.5 = 0.9. Left of −1 it keeps falling, so −2 gives 0.6.
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));

                view.setScaleX(scaleFactor);
                if (position > 0) {
                    view.setTranslationX(-scaleFactor * 2);
                } else if (position < 0) {
                    view.setTranslationX(scaleFactor * 2);
                }
                view.setScaleY(scaleFactor);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            }
        }
}
