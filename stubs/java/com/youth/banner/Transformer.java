// Stand-in for Banner's page animations (com.youth.banner 1.4, not served here): only Default, the
// plain slide, which moves the pages as they are.
package com.youth.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class Transformer implements ViewPager.PageTransformer {

    /**
     * Banner's Default names DefaultTransformer.class; here it names this class itself.
     */
    public static final Class<Transformer> Default = Transformer.class;

    @Override
    public void transformPage(View page, float position) {
    }
}
