/*
 * Adapter for a grid of weekday cells, each coloured from a list of flag strings. The cell count
 * is the size of the flag list, and the label comes from DAYS for positions 0 to 6, blank beyond
 * that. The list is held by reference, so its owner changes the flags and calls
 * notifyDataSetChanged to redraw.
 */
package com.selbenix.moudle.w1.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbenix.w18.R;

import java.util.ArrayList;

/**
 * The weekday cells of a timer editor's grid: cells 0 to 6 are Monday to Sunday, the eighth is
 * blank. A cell whose flag is "1" is shown picked. The flags list is read as it is at each draw.
 */
public class WeekAdapter extends BaseAdapter {

	private static final int[] DAYS = { R.string.monday, R.string.tuesday, R.string.wednesday,
			R.string.thirsday, R.string.friday, R.string.saturday, R.string.sunday };

	private final Context context;
	private final ArrayList<String> flags;

	public WeekAdapter(Context context, ArrayList<String> flags) {
		this.context = context;
		this.flags = flags;
	}

	@Override
	public int getCount() {
		return flags.size();
	}

	@Override
	public Object getItem(int position) {
		return flags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled TextView is reused, and every property is set again below because it may
		// still carry another day's look.
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 24, 0, 24);
		cell.setText(position < DAYS.length ? context.getString(DAYS[position]) : "");
		// Any text other than "1", including null, counts as not picked.
		boolean picked = "1".equals(flags.get(position));
		cell.setBackgroundColor(picked ? context.getResources().getColor(R.color.main_bg_color) : Color.TRANSPARENT);
		cell.setTextColor(picked ? Color.WHITE : Color.BLACK);
		return cell;
	}
}
