/*
 * Wraps the caller's adapter so that each row view is a Row, which stacks the adapter's content
 * over a right-aligned menu of buttons built by the SwipeMenuCreator. For each gesture,
 * onInterceptTouchEvent records the down point and the row under it. Once the finger moves farther
 * sideways than the touch slop, and farther sideways than vertically, the gesture is taken from
 * the list, and the row opens or closes with the finger's direction. At most one row is open; a
 * down on any other row closes it. A tap on a menu button closes its row and reports the row's
 * position and the button's index.
 */
package com.selbenix.moudle.w1.activity.zuohua;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows open a menu of buttons when swiped to the left (the creator fills the menu)
 * and close it when swiped back. A tap on a button goes to the menu listener with the row.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {

		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private final int touchSlop;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	/**
	 * Set on each ACTION_DOWN; isSideways and onTouchEvent measure the finger's movement from this
	 * point.
	 */
	private float downX, downY;
	/**
	 * touchRow is the row under the last down, or null when the down landed off a row; openRow is
	 * the row whose menu is showing, or null.
	 */
	private Row touchRow, openRow;
	private boolean swiping;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		// Forwarding adapter: data-set notifications from the caller's adapter are passed on, so
		// the list refreshes when that adapter changes.
		super.setAdapter(adapter == null ? null : new BaseAdapter() {

			{
				adapter.registerDataSetObserver(new DataSetObserver() {

					@Override
					public void onChanged() {
						notifyDataSetChanged();
					}

					@Override
					public void onInvalidated() {
						notifyDataSetInvalidated();
					}
				});
			}

			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public int getViewTypeCount() {
				return adapter.getViewTypeCount();
			}

			@Override
			public int getItemViewType(int position) {
				return adapter.getItemViewType(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled views are Rows. The caller's adapter gets the row's own content back to
				// reuse, and a new Row is made only when the adapter returns a different view.
				Row row = convertView instanceof Row ? (Row) convertView : null;
				View content = adapter.getView(position, row == null ? null : row.content, parent);
				if (row == null || content != row.content) {
					// A view that already has a parent cannot be added to a new Row, so it is
					// detached first.
					if (content.getParent() != null) {
						((ViewGroup) content.getParent()).removeView(content);
					}
					row = new Row(content);
				}
				row.position = position;
				// A recycled row may have been left open on another item, so each bind closes it.
				row.setOpen(false);
				return row;
			}
		});
	}

	/**
	 * Example with a slop of 16 px: a move of 20 px across and 10 px down counts as sideways; 20
	 * px across and 25 px down does not. A down that landed off a row never counts.
	 */
	private boolean isSideways(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		return touchRow != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// Off any row, pointToPosition gives INVALID_POSITION. getChildAt then gets an
			// out-of-range index and returns null, which leaves touchRow null.
			int position = pointToPosition((int) downX, (int) downY);
			View child = getChildAt(position - getFirstVisiblePosition());
			touchRow = child instanceof Row ? (Row) child : null;
			// Closing the old row here is what keeps at most one row open.
			if (openRow != null && openRow != touchRow) {
				openRow.setOpen(false);
				openRow = null;
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSideways(ev)) {
			swiping = true;
			// Returning true takes the rest of the gesture away from the row views, so
			// onTouchEvent receives the moves that follow.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When the list was already receiving the events itself, a copied ACTION_CANCEL ends
		// ListView's own tracking before the swipe takes over.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping && isSideways(ev)) {
			swiping = true;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// The state depends only on which side of the down point the finger is, not on
			// distance: anywhere to the left shows the whole menu, anywhere to the right closes
			// it.
			touchRow.setOpen(ev.getX() < downX);
			openRow = touchRow.open ? touchRow : null;
		} else if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
			// Up or cancel ends the swipe; the row keeps the state it was last given.
			swiping = false;
		}
		return true;
	}

	/** A row: its menu on the right, shown while the content is moved aside. */
	private class Row extends FrameLayout {

		final View content;
		final LinearLayout menuView;
		int position;
		/**
		 * Sum of the item widths, which is also how far the content shifts left when the row is
		 * open. For example, two 180 px buttons give 360 px.
		 */
		int menuWidth;
		boolean open;

		Row(View content) {
			super(SwipeMenuListView.this.getContext());
			this.content = content;
			menuView = new LinearLayout(getContext());
			// Each row builds a fresh menu. With no creator the menu stays empty, menuWidth stays
			// 0, and opening the row shifts nothing.
			final SwipeMenu menu = new SwipeMenu();
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.getMenuItems().get(i);
				ImageView button = new ImageView(getContext());
				button.setScaleType(ImageView.ScaleType.CENTER);
				button.setBackground(item.getBackground());
				if (item.getIcon() != 0) {
					button.setImageResource(item.getIcon());
				}
				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// position is read when the tap happens, so a recycled row reports the
						// item it currently shows.
						setOpen(false);
						if (menuItemClickListener != null) {
							menuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
				menuWidth += item.getWidth();
			}
			// The menu is added first, so the content added after it draws on top and covers the
			// menu until it is shifted aside.
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
			addView(content);
		}

		void setOpen(boolean open) {
			this.open = open;
			// GONE while closed, so the menu is neither drawn nor tappable under the content.
			menuView.setVisibility(open ? VISIBLE : GONE);
			content.setTranslationX(open ? -menuWidth : 0);
		}
	}
}
