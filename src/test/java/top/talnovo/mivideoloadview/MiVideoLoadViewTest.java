/*
 * Robolectric tests check which triangles MiVideoLoadView draws as its looping animation advances.
 * Frame callbacks are paused, so time moves only when nextPhase idles the main looper in 300 ms
 * steps. After each step the view is drawn into a bitmap, and the pixel at each triangle's
 * centroid is compared with that triangle's colour. The indices that match form a string such as
 * "012", and the tests assert sequences of these strings across start, restart and detach.
 */
package top.talnovo.mivideoloadview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiVideoLoadViewTest {

    // centroid of each triangle, from the view's centre, for edge 200
    private static final int[][] CENTROIDS = {{29, 0}, {-29, -100}, {144, 0}, {-29, 100}};
    /**
     * A triangle counts as drawn only if its centroid pixel equals the colour at the same index
     * exactly.
     */
    private static final String[] COLORS = {"#be8cd5", "#fcb131", "#eb7583", "#eb7583"};

    @Before
    public void pauseFrames() {
        // Pausing keeps frames from running on their own, so each test's results depend only on
        // the looper time it advances.
        ShadowChoreographer.setPaused(true);
    }

    private static ValueAnimator start(MiVideoLoadView view) {
        view.startTranglesAnimation();
        ValueAnimator animator = ReflectionHelpers.getField(view, "mValueAnimator");
        // Raising the repeat count keeps the cycle looping through every phase the tests step, and
        // the caller gets the animator to inspect.
        animator.setRepeatCount(100);
        return animator;
    }

    /** Steps the animation to near the end of the next 300 ms phase, then lists the triangles drawn. */
    private static String nextPhase(View view) {
        // Thirty 10 ms steps add up to one 300 ms phase.
        for (int step = 0; step < 30; step++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        StringBuilder drawn = new StringBuilder();
        for (int i = 0; i < CENTROIDS.length; i++) {
            // For the 600 by 600 view, triangle 0 is sampled at (329, 300).
            int pixel = bitmap.getPixel(view.getWidth() / 2 + CENTROIDS[i][0], view.getHeight() / 2 + CENTROIDS[i][1]);
            if (pixel == Color.parseColor(COLORS[i])) {
                drawn.append(i);
            }
        }
        return drawn.toString();
    }

    private static MiVideoLoadView measuredView() {
        MiVideoLoadView view = new MiVideoLoadView(Robolectric.buildActivity(Activity.class).get());
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 600);
        return view;
    }

    @Test
    public void trianglesUnfoldInOrderThenFoldAwayAndLoop() {
        MiVideoLoadView view = measuredView();
        // Before the animation starts, no triangle is drawn.
        assertEquals("", nextPhase(view));
        start(view);
        StringBuilder phases = new StringBuilder();
        for (int phase = 0; phase < 10; phase++) {
            phases.append('[').append(nextPhase(view)).append(']');
        }
        // The triangles unfold as 0 to 3 and all four stay for two phases. They then disappear in
        // the order 3, 1, 2, 0, and the loop restarts with triangle 0.
        assertEquals("[0][01][012][0123][0123][012][02][0][][0]", phases.toString());
    }

    @Test
    public void viewFromLayoutStartedEarlyDrawsAroundItsCentre() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiVideoLoadView view = new MiVideoLoadView(activity, Robolectric.buildAttributeSet().build());
        start(view);
        // The animation was started before the view was attached or laid out, yet triangle 0 still
        // appears at the centre.
        activity.setContentView(view);
        assertEquals("0", nextPhase(view));
    }

    @Test
    public void restartStopsTheRunningCycleAndBeginsWithTheFirstTriangle() {
        MiVideoLoadView view = measuredView();
        ValueAnimator first = start(view);
        nextPhase(view);
        nextPhase(view);
        assertEquals("012", nextPhase(view));
        start(view);
        // Starting again stores a new animator, and the earlier one must have stopped.
        assertFalse(first.isRunning());
        assertEquals("0", nextPhase(view));
    }

    @Test
    public void detachingStopsTheCycleUntilTheViewIsAttachedAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiVideoLoadView view = new MiVideoLoadView(activity);
        activity.setContentView(view);
        ValueAnimator animator = start(view);
        nextPhase(view);
        activity.setContentView(new View(activity));
        // A one-element array lets the lambda change the count.
        int[] updates = {0};
        animator.addUpdateListener(animation -> updates[0]++);
        nextPhase(view);
        // While the view is detached, no frame reaches the animator's listeners.
        assertEquals(0, updates[0]);
        activity.setContentView(view);
        nextPhase(view);
        assertNotEquals(0, updates[0]);
    }
}
