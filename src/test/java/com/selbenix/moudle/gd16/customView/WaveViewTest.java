/*
 * Drives WaveView without a window. The draw helper sets a level, calls onDraw on a Canvas that
 * records only circle colours and text, and returns that record for comparison. The second test
 * counts invalidate calls to show that a detached view schedules no further frames.
 */
package com.selbenix.moudle.gd16.customView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WaveViewTest {

    /** The border's colour and the texts the gauge draws at this level. */
    private static String draw(WaveView view, float percent) {
        view.setCurrentWaterPercent(percent);
        final StringBuilder drawn = new StringBuilder();
        // onDraw is called straight onto a recording Canvas. clipPath must report success and
        // drawPath does nothing, so only the border circle's colour and the label reach the
        // string.
        view.onDraw(new Canvas() {
            @Override
            public boolean clipPath(Path path) {
                return true;
            }

            @Override
            public void drawPath(Path path, Paint paint) {
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                drawn.append(Integer.toHexString(paint.getColor()));
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(' ').append(text);
            }
        });
        return drawn.toString();
    }

    @Test
    public void dangerColourAtAndAboveTheThresholdAndThePercentClamped() {
        WaveView view = new WaveView(RuntimeEnvironment.getApplication());
        view.setDangerWaterPercent(0.5f);
        // With the danger level at 0.5, 0.25 draws the normal colour and 0.5 already draws the
        // danger colour. 1.5 is clamped to 100% and -0.3 to 0%. 0.999 shows 99%, so the label
        // drops the fraction rather than rounding up.
        assertEquals("ff00ff00 Percent 25%", draw(view, 0.25f));
        assertEquals("ffff0000 Percent 50%", draw(view, 0.5f));
        assertEquals("ffff0000 Percent 100%", draw(view, 1.5f));
        assertEquals("ff00ff00 Percent 0%", draw(view, -0.3f));
        assertEquals("ffff0000 Percent 99%", draw(view, 0.999f));
    }

    @Test
    public void aDetachedGaugeStopsEveryWaveEvenAfterAResize() {
        // A view detached before it was ever laid out must not throw.
        new WaveView(RuntimeEnvironment.getApplication()).onDetachedFromWindow();
        final int[] frames = {0};
        WaveView view = new WaveView(RuntimeEnvironment.getApplication()) {
            @Override
            public void invalidate() {
                frames[0]++;
            }
        };
        // Two layouts of different sizes set the view up twice, so the check below also covers
        // waves started by a resize.
        view.layout(0, 0, 300, 300);
        view.layout(0, 0, 200, 200);
        view.onDetachedFromWindow();
        // Frames counted before the detach are discarded. Any invalidate during the next simulated
        // second means an animation is still running.
        frames[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, frames[0]);
    }
}
