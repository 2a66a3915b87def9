/*
 * Draws a water-level gauge: a circle fitted to the shorter side of the view, filled to
 * currentPercent by two translucent wave layers that scroll sideways, with a label and a
 * whole-number percentage in the middle. onSizeChanged derives the shared geometry (centre,
 * insets, radius, waveWidth, waterY) and starts an endlessly repeating ValueAnimator. Each
 * animator update stores waveOffset and invalidates, so onDraw rebuilds both wave paths every
 * frame from those fields. setCurrentWaterPercent clamps the level, picks the normal or danger
 * colour and recomputes waterY, and the next animation frame shows the change.
 */
package com.selbenix.moudle.gd16.customView;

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

/**
 * 波浪界面
 * 
 */

public class WaveView extends View {
	/**
	 * Only used to close each wave path: ten quarter-units, matching the five quadratic segments
	 * of two quarter-units each drawn in onDraw.
	 */
	private final int waveCount = 10;
	/**
	 * Vertical pixel offset of each quadratic control point, so it sets how tall the waves look;
	 * it is not scaled by screen density.
	 */
	private final int waveAmplitude = 30;
	// 中心位置 x轴、y轴
	private int centerX, centerY;
	private Paint wavePaint;
	private Paint borderPaint;
	private Paint textPaint;
	/**
	 * The wave and clip paths are reset and rebuilt in every onDraw.
	 */
	private Path firstWavePath;
	private Path secondWavePath;
	private Path clipPath;
	// 波浪动画
	private ValueAnimator animator;
	// 波浪偏移
	private float waveOffset;
	// 当前水位百分比
	private float currentPercent = 0.10f;
	// 警戒水位百分比
	private float dangerPercent = 0.80f;
	// 圆的半径 = View的较短边 / 2
	private float radius;
	// 波浪宽度 (宽度 = 两个半径)
	private float waveWidth;
	// 水位Y（根据这个调整水位高度）
	private float waterY;
	private int normalColor = Color.GREEN;
	private int dangerColor = Color.RED;
	private Rect textBounds;
	private float horizontalInset; // 水平内边距(parentWidth-height)/2，
	private float verticalInset; // 垂直内边距(parentHeight - width)/2
	private String defaultText = "Percent";
	private String textUnit = "%";

	public WaveView(Context context) {
		this(context, null);
	}

	public WaveView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		// 水位画笔
		wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wavePaint.setColor(normalColor);
		// 文本画笔
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(dpToPx(16));
		textBounds = new Rect();
		// 边框画笔
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(normalColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(10);
		// 波浪路径
		firstWavePath = new Path();
		secondWavePath = new Path();
		// 裁剪路径
		clipPath = new Path();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A side measured with AT_MOST falls back to 300 pixels (not dp), while EXACTLY and
		// UNSPECIFIED keep the spec size; e.g. EXACTLY 500 by AT_MOST 800 measures 500 by 300.
		final int DEFAULT_VIEW_DIMENSION = 300;
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
			width = DEFAULT_VIEW_DIMENSION;
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = DEFAULT_VIEW_DIMENSION;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2;
		centerY = h / 2;
		// The circle is centred along the longer side: for w=400 and h=300 this gives
		// horizontalInset 50, verticalInset 0 and radius 150, so the circle spans x 50 to 350.
		horizontalInset = Math.max(w - h, 0) / 2.0f;
		verticalInset = Math.max(h - w, 0) / 2.0f;
		radius = Math.min(w, h) / 2.0f;
		// Must run before the animator is built, because ofFloat below reads waveWidth.
		updateWaterLevel();
		// A new size replaces the running animator, so the old one must stop.
		if (animator != null) {
			animator.cancel();
		}
		// 属性动画 从0 到 波浪宽度 <-- 所以波浪 一次是移动的一个波浪宽度 2个radius
		animator = ValueAnimator.ofFloat(0, waveWidth);
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(2000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				waveOffset = (float) animator.getAnimatedValue();
				// This per-frame invalidate is also what makes level, colour and text changes
				// visible, because the setters do not redraw.
				invalidate();
			}
		});
		animator.start();
	}

	private void updateWaterLevel() {
		waveWidth = 2 * radius; // 1个波峰和1个波谷
		// 圆的直径 * (1 - 百分比) = Y轴水位
		waterY = verticalInset +  radius*2 * (1 - currentPercent);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the waves that a detach ended; before the first size there is none.
		if (animator != null) {
			animator.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (animator != null) {
			// Stops the infinite animation while the view is detached; onAttachedToWindow starts
			// it again.
			animator.end();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 圆形剪裁
		clipPath.reset();
		clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
		// Everything drawn after this point (waves, border and text) is limited to the circle.
		canvas.clipPath(clipPath);
		// 四分之一波浪宽度
		float waveUnit = waveWidth / 4;
		// 画移动的波浪
		float waveStartX = horizontalInset - waveUnit * 6; // 多画几个波浪
		// 画第一个波浪
		firstWavePath.reset();
		firstWavePath.moveTo(waveStartX + waveOffset, waterY);
		// 画一个长的波浪
		for (int i = 0; i < 5; i++) {
			// Flipping the control-point sign makes consecutive segments bulge opposite ways, so
			// two segments form one period of one waveWidth.
			firstWavePath.rQuadTo(waveUnit, i % 2 == 0 ? waveAmplitude
					: -waveAmplitude, waveUnit * 2, 0);
		}
		// The pen is back at waterY here. This line drops below the water, and the next one
		// returns left by the same ten quarter-units, so close() gives a filled shape under the
		// wave.
		firstWavePath.rLineTo(0, waterY + 2 * radius*currentPercent);
		// 关闭成一个波浪多边形
		firstWavePath.rLineTo(-waveUnit * waveCount, 0);
		firstWavePath.close();
		// 画第一个波浪
		wavePaint.setAlpha(80);
		canvas.drawPath(firstWavePath, wavePaint);
		// 画第二个波浪
		secondWavePath.reset();
		// Starting one quarter-unit later puts this layer a quarter period out of phase with the
		// first.
		secondWavePath.moveTo(waveStartX + waveUnit + waveOffset,
				waterY);
		for (int i = 0; i < 5; i++) {
			secondWavePath.rQuadTo(waveUnit, i % 2 == 0 ? waveAmplitude
					: -waveAmplitude, waveUnit * 2, 0);
		}
		secondWavePath.rLineTo(0, waterY +2 * radius*currentPercent);
		// 关闭成一个波浪多边形
		secondWavePath.rLineTo(-waveUnit * waveCount, 0);
		secondWavePath.close();
		// 画第二个波浪
		wavePaint.setAlpha(50);
		canvas.drawPath(secondWavePath, wavePaint);
		// 画圆边框
		canvas.drawCircle(centerX, centerY, radius - 5, borderPaint);
		// 画text
		textPaint.setTextSize(dpToPx(14));
		Paint.FontMetrics fontMetrics1 = textPaint.getFontMetrics();
		// Subtracting the mean of ascent and descent centres the label on centerY, and the extra
		// 15dp lifts it above the centre.
		float baseline_defaultText = centerY - (fontMetrics1.ascent + fontMetrics1.descent)/2 - dpToPx(15) ;
		canvas.drawText(defaultText,centerX,baseline_defaultText,textPaint);
		// 画百分比
		textPaint.setTextSize(dpToPx(30));
		Paint.FontMetrics fontMetrics2 = textPaint.getFontMetrics();
		// Subtracting only the ascent puts the top of the digits at centerY, plus 5dp, so the
		// value sits just below the label.
		float valueBaseline = centerY - fontMetrics2.ascent + dpToPx(5);
		// The cast truncates: 0.567 shows as 56 followed by textUnit.
		canvas.drawText((int)(currentPercent * 100) + textUnit, centerX, valueBaseline, textPaint);
	}

	/**
	 * 设置水位百分比，0 < percent < 1，当大于1时候，按1处理，小于0时候，按0处理。
	 * 达到 dangerPercent 时候，波浪和边框变红，可以和setDangerWaterPercent一起使用
	 * 
	 */
	public void setCurrentWaterPercent(float percent) {
		// Clamping keeps waterY between the circle's bottom (percent 0) and its top (percent 1).
		if (percent > 1) {
			percent = 1;
		} else if (percent < 0) {
			percent = 0;
		}
		currentPercent = percent;
		// Reaching dangerPercent exactly counts as danger, so with the default 0.80, a value of
		// 0.80 turns waves and border red.
		if (currentPercent < dangerPercent) {
			// 正常
			wavePaint.setColor(normalColor);
			borderPaint.setColor(normalColor);
		} else {
			// 危险
			wavePaint.setColor(dangerColor);
			borderPaint.setColor(dangerColor);
		}
		// Before the first size, radius is 0 and waterY is only the inset; onSizeChanged
		// recomputes it later from the stored percent.
		updateWaterLevel();
	}

	/**
	 * @param percent
	 *            设置警戒水位百分比
	 */
	public void setDangerWaterPercent(float percent) {
		// Only stored here; the colours follow it at the next setCurrentWaterPercent call.
		dangerPercent = percent;
	}

	public void setDefaultText(String defaultText) {
		this.defaultText = defaultText;
	}
	public void setTextUnit(String textUnit) {
		this.textUnit = textUnit;
	}
	private int dpToPx(int dp) {
		// Rounds to the nearest pixel: at density 1.5, 15dp gives 22.5 + 0.5 = 23.
		return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
	}

}
