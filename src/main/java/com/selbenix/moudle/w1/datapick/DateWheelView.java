/*
 * Draws a wheel of items around currentItem, with the centre item and the label in black between
 * two lines. A drag adds to offset, and each half item passed turns currentItem by one through
 * setCurrentChooseItem, which notifies the changing listeners. On release, the leftover offset is
 * either animated back to zero by the Scroller, stepped from computeScroll, or dropped at once.
 * Scrolling listeners hear a start on the first touch of a turn, and a finish when the wheel has
 * settled.
 */
package com.selbenix.moudle.w1.datapick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts turned by dragging it up or down; the item in the middle, followed by the
 * label, is the current one. A cyclic wheel runs on from its last item to its first.
 */
public class DateWheelView extends View {

	/**
	 * Five rows are visible: the centre row plus two above and two below. onDraw adds one more at
	 * each edge, so rows sliding in under offset are not missing.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnDateChangingListener> changingListeners = new ArrayList<OnDateChangingListener>();
	private final List<OnDateScrollingListener> scrollingListeners = new ArrayList<OnDateScrollingListener>();
	private WheelAdapter adapter;
	private int currentItem;
	private String label = "";
	private boolean cyclic;
	private Scroller scroller;
	private boolean animated;
	/**
	 * True from a release until the settle ends. A touch during that time continues the same turn,
	 * so no second start is reported.
	 */
	private boolean settling;
	/** How far the finger has moved the items down, less than half an item. */
	private float offset;
	private float lastY;

	public DateWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/** The current item stays, or becomes the last one where the new items are fewer. */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Clamps the current index to the new range: current 20 with a 12-item adapter becomes 11.
		// An empty adapter gives min(20, -1) = -1, raised to 0.
		currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes the item current; a cyclic wheel counts on round, another ignores an index outside. */
	public void setCurrentChooseItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// The double modulo maps negative indices into 0..count-1: index -1 with 12 items
			// gives (-1 % 12 + 12) % 12 = 11.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		if (old != index) {
			for (OnDateChangingListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** The motion with which the wheel comes to rest on an item; without animated it jumps there. */
	public void setInterpolator(Interpolator interpolator, boolean animated) {
		// A new Scroller replaces the old one together with any animation it was running.
		scroller = new Scroller(getContext(), interpolator);
		this.animated = animated;
	}

	public void addDateChangingListener(OnDateChangingListener listener) {
		changingListeners.add(listener);
	}

	public void addDateScrollingListener(OnDateScrollingListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemHeight() {
		// Rows are twice the text height: 18 sp text at a scaledDensity of 2 is 36 px, so rows are
		// 72 px and the preferred view height is 360 px.
		return (int) (paint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred width fits a four-character sample plus a space and the label.
		int width = (int) (paint.measureText("0000 ") + paint.measureText(label)) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		float centerY = getHeight() / 2f;
		int height = itemHeight();
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - height / 2f, getWidth(), centerY - height / 2f, paint);
		canvas.drawLine(0, centerY + height / 2f, getWidth(), centerY + height / 2f, paint);
		// With integer division, i runs from -3 to 3. When the adapter has no items, nothing is
		// drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1 && count > 0; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index) + (i == 0 ? " " + label : "");
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Subtracting half of ascent plus descent centres the text vertically on its row's
			// middle line.
			canvas.drawText(text, getWidth() / 2f, centerY + i * height + offset - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops a settle in progress, so the wheel stays where the finger caught it.
			scroller.forceFinished(true);
			if (!settling) {
				for (OnDateScrollingListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			settling = false;
			// Keeps a parent scrolling container from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			int height = itemHeight();
			// Example with a row height of 72: offset reaches 40, which is more than 36, so
			// turn(-1) moves to the previous item and offset becomes -32, keeping the text under
			// the finger. At the end of a non-cyclic wheel, turn fails and the loop stops.
			while (offset > height / 2f && turn(-1)) {
				offset -= height;
			}
			while (offset < -height / 2f && turn(1)) {
				offset += height;
			}
			// At the end of a non-cyclic wheel, the clamp stops the drag at half an item.
			offset = Math.max(-height / 2f, Math.min(height / 2f, offset));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			settling = true;
			if (animated) {
				// Animates over 300 ms from the current offset back to 0; computeScroll copies
				// getCurrY into offset.
				scroller.startScroll(0, (int) offset, 0, (int) -offset, 300);
			} else {
				// settling stays true, so the next computeScroll finds the scroller finished, ends
				// the settle and notifies the listeners.
				offset = 0;
			}
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** Moves the current item by one; false at the end of a wheel that is not cyclic. */
	private boolean turn(int step) {
		int old = currentItem;
		setCurrentChooseItem(currentItem + step);
		// Returns true only if the index actually moved. A cyclic wheel with a single item maps
		// every step back to 0, so it returns false.
		return old != currentItem;
	}

	@Override
	public void computeScroll() {
		if (!settling) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			offset = scroller.getCurrY();
			invalidate();
		} else {
			settling = false;
			offset = 0;
			invalidate();
			for (OnDateScrollingListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
