/*
 * Turns pages about their shared vertical edge, like the faces on the outside of a turning cube.
 */
package com.altenor.mobile.mall.view.trans;

import android.view.View;

import com.altenor.mobile.mall.view.BaseTransformer;

public class CubeOutTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() * 0.5f);
        // Rotation grows with position: -0.5 gives -45 degrees.
        view.setRotationY(90f * position);
    }
    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
