/*
 * Checks a gauge view by handing it values and recording what onDraw paints. The recording canvas
 * keeps the top of each wave path, the border colour and the texts, so each case collapses into
 * one string. The level used for the waves is clamped between empty and full, while the text keeps
 * the raw value and the colour flips at the threshold. A second test counts invalidate calls after
 * the view has been resized and detached, so any animation left running would show up as frames.
 */
package com.selbenix.moudle.wcd18;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WaveViewTest {

    /**
     * The top of each wave (on a 300 px gauge: 300 x (1 - level) less the 30 px crest), the
     * border's colour and the texts the gauge draws at this value.
     */
    private static String draw(WaveView view, int maxValue, int value) {
        view.setProgress(maxValue, value);
        final StringBuilder drawn = new StringBuilder();
        // The canvas clips nothing and records only integer tops, so a top of 121.5 is cut to 121;
        // the two leading numbers come from the two wave paths.
        view.onDraw(new Canvas() {
            @Override
            public boolean clipPath(Path path) {
                return true;
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                drawn.append((int) bounds.top).append(' ');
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
    public void alertColourAtAndAboveTheThresholdTheRawValueShownAndTheLevelClamped() {
        WaveView view = new WaveView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 300, 300);
        view.setThreshold(200, 100);
        // With the threshold set to 200, 100, a value of 99 of 200 gives 300 x (1 - 0.495) - 30 =
        // 121.5, cut to 121, and stays green, while 100 of 200 gives 150 - 30 = 120 and turns red.
        // The text shows the raw value with a percent sign, not a share of the maximum.
        assertEquals("121 121 ff00ff00 Percent 99%", draw(view, 200, 99));
        assertEquals("120 120 ffff0000 Percent 100%", draw(view, 200, 100));
        // 120 of 100 is held at a full level, so the top is 0 - 30 = -30, and -20 of 100 is held
        // at empty, 300 - 30 = 270, yet the texts still read 120% and -20%.
        assertEquals("-30 -30 ffff0000 Percent 120%", draw(view, 100, 120));
        assertEquals("270 270 ff00ff00 Percent -20%", draw(view, 100, -20));
    }

    @Test
    public void aDetachedGaugeStopsEveryWaveEvenAfterAResize() {
        final int[] frames = {0};
        WaveView view = new WaveView(RuntimeEnvironment.getApplication()) {
            @Override
            public void invalidate() {
                frames[0]++;
            }
        };
        view.layout(0, 0, 300, 300);
        // The second layout changes the size, so the test also covers anything a resize starts;
        // the counter is reset only after detaching so frames from before it do not count.
        view.layout(0, 0, 200, 200);
        view.onDetachedFromWindow();
        frames[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, frames[0]);
    }
}
