package com.altenor.mobile.mall.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager 翻页动画基类
 * <p/>
 * Subclasses give the page's look in {@link #onTransform(View, float)}. position is the page's
 * offset from the centre: 0 centred, -1 one page to the left, 1 one page to the right.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Unless paging is enabled, the pager's own sliding is cancelled so every page stays in
        // place and only the transform shows.
        page.setTranslationX(isPagingEnabled() ? 0f : -page.getWidth() * position);
        onTransform(page, position);
    }

    /**
     * @param view     the page
     * @param position the page's offset from the centre
     */
    protected abstract void onTransform(View view, float position);

    /**
     * @return true to keep the pager's default sliding under the transform
     */
    public boolean isPagingEnabled() {
        // Defaults to false, so pages stay in place unless a subclass returns true.
        return false;
    }
}
