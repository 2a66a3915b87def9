/*
 * Puts every adapter view into a single horizontal LinearLayout inside the scroll view. Views are
 * not recycled: each data change removes all item views and builds them again with a null
 * convertView. Each view gets its own click listener that captures its position.
 */
package com.selbenix.moudle.w2.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list laid out in one row that scrolls sideways: one view of the adapter per item, rebuilt
 * when its data changes. A tap on an item goes to the item click listener (with no parent view).
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout row;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		// With WRAP_CONTENT width the row can grow past the screen, which gives the scroll view
		// something to scroll.
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		// The observer rebuilds the row on every notifyDataSetChanged; fill also runs once right
		// away for the current data.
		adapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				fill();
			}
		});
		fill();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	private void fill() {
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View item = adapter.getView(i, null, row);
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						// The id is read from the adapter at click time, for the position fixed
						// when the views were built.
						itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
					}
				}
			});
			row.addView(item);
		}
	}
}
