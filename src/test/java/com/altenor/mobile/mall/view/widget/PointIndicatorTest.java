package com.altenor.mobile.mall.view.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.altenor.mobile.mall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The banner's points: the loop moves on one point per interval, also after a stop and a quick restart.
 */
@RunWith(RobolectricTestRunner.class)
public class PointIndicatorTest {

    @Test
    public void restartWithinAnIntervalKeepsOneLoop() {
        PointIndicator points = new PointIndicator(RuntimeEnvironment.getApplication());
        points.setPoint(5, R.drawable.point_square_selector, 8, 8);
        points.startLoopPoint(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, points.getPosition());

        points.stopLoopPoint();
        points.startLoopPoint(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, points.getPosition());
    }
}
