/*
 * Draws a circular gauge in which two translucent waves scroll sideways inside a circle, filled up
 * to a level set by setProgress, with a ring border and a title and value text on top.
 * onSizeChanged sets the circle geometry, computes the water line and starts an endless animator.
 * Each animator frame stores a horizontal shift and calls invalidate, so onDraw rebuilds both wave
 * paths from the shared fields. setProgress clamps the ratio, picks the normal or alert color by
 * comparing it with the threshold, and moves the water line; the next animation frame shows the
 * change.
 */
package com.selbenix.moudle.wcd18;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveView extends View {

    // 圆心坐标
    private int centerX;
    private int centerY;
    // View的宽高偏移值
    private float horizontalOffset;
    private float verticalOffset;
    // 圆的半径
    private float radius;
    // 圆的直径
    private float diameter;
    // 波形偏移量
    private float waveOffset;
    // 波浪动画
    private ValueAnimator waveAnimator;

    //默认文字
    private String defaultText = "Percent";
    //数值部分的单位
    private String textUnit = "%";
    /**
     * Used in onDraw only as the number of quarter-diameter steps the closing edge runs back: 10 ×
     * diameter/4 equals the 2.5 diameters covered by the five wave segments.
     */
    private final int waveCount = 10;
    /**
     * Pixel offset of each quadratic control point above or below the water line, not scaled by
     * density; the curve itself bends by half of it.
     */
    private final int waveAmplitude = 30;
    // 百分比部分文字的大小
    private Rect textBounds;
    //百分比（以百分数的分子对百分母的比例表示波峰上下）
    private float progressRatio = 0.1f;
    /**
     * Raw number drawn before textUnit; setProgress stores it unclamped, unlike progressRatio.
     */
    private int value = 10;
    /**
     * Fraction of the maximum at or above which setProgress switches both paints to alertColor.
     */
    private float threshold = 0.8f;
    private int normalColor = 0xff00ff00;
    private int alertColor = 0xffff0000;
    //波形当前的高度
    private float waterLevelY;
    // 画笔
    private Paint wavePaint;
    private Paint textPaint;
    private Paint borderPaint;
    private Path wavePath1;
    private Path wavePath2;
    private Path clipPath;

    public WaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public WaveView(Context context) {
        this(context, null);
    }

    /**
     * Creates the paints and the three paths once; onDraw resets and refills the paths on each
     * frame instead of allocating new ones.
     */
    private void initPaints() {

        //波形
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setColor(normalColor);

        //文字
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        // onDraw overwrites this, setting 14dp and then 30dp before each text it draws.
        textPaint.setTextSize(dpToPx(16));
        textBounds = new Rect();

        //边框
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The border color follows the wave color through setProgress. Its 10px stroke, drawn on
        // radius - 5 in onDraw, spans radius - 10 to radius, so it ends exactly on the clip
        // circle.
        borderPaint.setColor(normalColor);
        // 设置画笔的样式为描边或者描边+填充
        // Paint.Style.FILL:填充内部;Paint.Style.FILL_AND_STROKE：填充内部和描边;Paint.Style.STROKE：仅描边
        borderPaint.setStyle(Paint.Style.STROKE);
        // 设置边框宽度
        borderPaint.setStrokeWidth(10);

        wavePath1 = new Path();
        wavePath2 = new Path();
        //裁切路径
        clipPath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // 获取测量得到的宽高值，当wrap_content时设置默认大小为300px。
        widthSize = widthMode == MeasureSpec.AT_MOST ? 300 : widthSize;
        heightSize = heightMode == MeasureSpec.AT_MOST ? 300 : heightSize;

        // EXACTLY and UNSPECIFIED keep the spec size, so the result can be non-square;
        // onSizeChanged centers the circle inside it.
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With w = 400 and h = 300, horizontalOffset = 50, verticalOffset = 0 and radius = 150, so
        // the circle spans x 50..350 and y 0..300.
        centerX = w / 2;
        centerY = h / 2;

        // 正方形的宽高偏移量，保证在非正方形屏幕上波浪效果填充整个视图
        horizontalOffset = Math.max(w - h, 0) / 2f;
        verticalOffset = Math.max(h - w, 0) / 2f;

        // 取最小的宽高的一半作为圆的半径
        radius = Math.min(w, h) / 2f;

        // This must run before the animator is built, because it sets diameter, the animator's end
        // value.
        updateWaterLevel();

        // A new size replaces the running animator, so the old one must stop.
        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
        // Animating from 0 to diameter shifts the waves by exactly one wavelength (two segments of
        // diameter/2 each), so the jump back to 0 on each repeat is invisible.
        waveAnimator = ValueAnimator.ofFloat(0, diameter);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.setDuration(2000L);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the shift and redraws, which is also how setProgress changes
                // reach the screen.
                waveOffset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        waveAnimator.start();
    }

    // 更新水位的高度
    private void updateWaterLevel() {
        // With diameter 300, verticalOffset 0 and progressRatio 0.1, waterLevelY = 300 × 0.9 =
        // 270, which is 30px above the circle's bottom; a ratio of 1 puts it at the top edge.
        diameter = 2 * radius;
        // 通过百分比计算当前进度的Y轴位置
        waterLevelY = diameter * (1 - progressRatio) + verticalOffset;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the waves that a detach ended; before the first size there is none.
        if (waveAnimator != null) {
            waveAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (waveAnimator != null) {
            waveAnimator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 裁切成圆形视图
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        // The waves, border and text drawn after this all stay inside the circle.
        canvas.clipPath(clipPath);

        // 波形起始X点
        float startX = horizontalOffset - diameter / 4 * 6;

        // 波形的宽度
        final float itemWidth = diameter / 4;

        // 从左往右绘制两条波浪
        wavePath1.reset();
        // startX is horizontalOffset - 1.5 × diameter and the path spans 2.5 diameters, so for any
        // waveOffset in 0..diameter it starts left of the circle and ends right of it. For
        // example, with d = 300 and horizontalOffset 0 it covers -450..300 at offset 0 and
        // -150..600 at offset 300.
        wavePath1.moveTo(startX + waveOffset, waterLevelY);
        for (int i = 0; i < 5; i++) {
            // The control y alternates between +amplitude (down on screen) and -amplitude, so each
            // pair of segments makes one trough and one crest.
            wavePath1.rQuadTo(itemWidth, (i % 2 == 0) ? waveAmplitude : -waveAmplitude, itemWidth * 2, 0);
        }
        // 后面的区域填满颜色
        wavePath1.rLineTo(0, waterLevelY + diameter * progressRatio);
        // The previous drop of waterLevelY + diameter × progressRatio equals diameter +
        // verticalOffset, which takes the edge below the circle's bottom. This line then runs back
        // 2.5 diameters to the start x, so close() seals a filled body.
        wavePath1.rLineTo(-diameter / 4 * waveCount, 0);
        wavePath1.close();
        // 半透明
        wavePaint.setAlpha(80);
        // setAlpha is applied after any setColor from setProgress, so the normal and alert colors
        // both get this 80/255 translucency.
        canvas.drawPath(wavePath1, wavePaint);

        wavePath2.reset();
        // The second wave is shifted a quarter wavelength (itemWidth) from the first and is drawn
        // lighter, at alpha 50.
        wavePath2.moveTo(startX + itemWidth + waveOffset, waterLevelY);
        for (int i = 0; i < 5; i++) {
            wavePath2.rQuadTo(itemWidth, (i % 2 == 0) ? waveAmplitude : -waveAmplitude, itemWidth * 2, 0);
        }
        wavePath2.rLineTo(0, waterLevelY + diameter * progressRatio);
        wavePath2.rLineTo(-diameter / 4 * waveCount, 0);
        wavePath2.close();
        // 半透明
        wavePaint.setAlpha(50);
        canvas.drawPath(wavePath2, wavePaint);

        // 绘制一圈边框，包住波形
        canvas.drawCircle(centerX, centerY, radius - 5, borderPaint);

        // 绘制百分比文字
        textPaint.setTextSize(dpToPx(14));
        //Paint.FontMetrics包含了该画笔的Ascent（），descent(）和leading(）
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Subtracting the average of ascent and descent centers the title vertically on centerY;
        // the extra 15dp then lifts it above the center.
        float baseLineY = centerY - (fm.ascent + fm.descent) / 2
                - dpToPx(15);
        canvas.drawText(defaultText, centerX, baseLineY, textPaint);
        textPaint.setTextSize(dpToPx(30));
        Paint.FontMetrics fm2 = textPaint.getFontMetrics();
        // ascent is negative, so subtracting it places the top of the 30dp value text 5dp below
        // centerY, under the title.
        float baseLineY2 = centerY - fm2.ascent + dpToPx(5);//基线中间点的y轴计算公式
        canvas.drawText(value + textUnit, centerX, baseLineY2, textPaint);
    }

    /**
     * 设置实际进度
     *
     * @param value    水位
     * @param maxValue 水位的最大可能值
     */
    public void setProgress(int maxValue, int value) {
        this.value = value;
        // maxValue 200 with value 50 gives 0.25; value 250 gives 1.25, which is clamped to 1 so
        // the water never rises past the top.
        progressRatio = 1f * value / maxValue;
        if (progressRatio > 1f) {
            progressRatio = 1f;
        } else if (progressRatio < 0f) {
            progressRatio = 0f;
        }

        //如果超过阈值，改成alertColor
        if (progressRatio < threshold) {
            // A ratio equal to the threshold already counts as alert, and both paints always
            // change together.
            wavePaint.setColor(normalColor);
            borderPaint.setColor(normalColor);
        } else {
            wavePaint.setColor(alertColor);
            borderPaint.setColor(alertColor);
        }
        // Only the water line is recomputed here; the change appears on the animator's next
        // redraw.
        updateWaterLevel();
    }

    /**
     * 设置阈值，如果超过阈值，波形颜色将变为alertColor
     *
     * @param maxValue 最大值
     * @param value 阈值
     */
    public void setThreshold(int maxValue, int value) {
        // This only stores the fraction; the colors are checked against it again on the next
        // setProgress call.
        threshold = 1f * value / maxValue;
    }

    /**
     * 设置默认标题
     *
     * @param text 标题文字
     */
    public void setDefaultText(String text) {
        defaultText = text;
    }

    /**
     * 设置数值单位
     *
     * @param text 单位文字
     */
    public void setTextUnit(String text) {
        textUnit = text;
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel: density 1.5 with 15dp gives 22.5 + 0.5, which truncates to
        // 23.
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }

}
