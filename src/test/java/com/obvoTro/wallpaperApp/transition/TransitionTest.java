package com.obvoTro.wallpaperApp.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.obvoTro.wallpaperApp.BitmapSurfaceHolder;

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransitionTest {

    @Test
    public void createsTheTransitionOfAnEnabledType() {
        Transition.screenRect = new RectF(0, 0, 1440, 1280);
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(720, 1280);
        assertEquals(SlideInTransition.class,
                Transition.createTransition(EnumSet.of(TransitionType2.SLIDE_TOP), holder).getClass());
        assertEquals(SweepingTransition.class,
                Transition.createTransition(EnumSet.of(TransitionType2.RADIAL_REVEAL), holder).getClass());
        Transition t = Transition.createTransition(EnumSet.of(TransitionType2.FLIP_UP, TransitionType2.SCALE_IN), holder);
        assertTrue(t instanceof FlipTransition || t instanceof ScaleInTransition);
        assertSame("the new transition becomes the current one", t, Transition.current);
    }
}
