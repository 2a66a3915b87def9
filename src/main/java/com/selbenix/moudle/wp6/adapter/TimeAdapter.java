/*
 * Lists timer entries, each showing its hour and minute, a day-of-week summary and an enable
 * toggle. Toggling rewrites the first two characters of the entry's command string and hands the
 * result to onCommandChanged, which is empty here so a subclass can receive it. The entry itself
 * is not updated; a new list comes only through setTimes.
 */
package com.selbenix.moudle.wp6.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selbenix.moudle.wp6.activity.entity.TimeEntity;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.List;

public class TimeAdapter extends BaseAdapter {
	private List<TimeEntity> timeList;
	private Context context;

	public TimeAdapter(Context context, List<TimeEntity> timeList) {
		super();
		this.timeList = timeList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return timeList.size();
	}

	@Override
	public Object getItem(int position) {
		return timeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final TimeEntity timeEntity = timeList.get(position);
		TimeViewHolder holder;
		if (view == null) {
			holder = new TimeViewHolder();
			view = View.inflate(context, R.layout.timing_list_item_wp6, null);
			holder.timeText = (TextView) view.findViewById(R.id.tv_time);
			holder.weekText = (TextView) view.findViewById(R.id.tv_week);
			holder.switchToggle = (ToggleButton) view.findViewById(R.id.tb_timing_switch);
			view.setTag(holder);
		} else {
			holder = (TimeViewHolder) view.getTag();
		}
		// Checked state and listener are reset on every bind because row views are recycled.
		holder.switchToggle.setChecked(timeEntity.isEnable());
		holder.timeText.setText(timeEntity.getHour() + ":" + timeEntity.getMinute());
		holder.switchToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the hour as the first two characters parsed in base 10. For example, a
				// command starting "07" that is turned off becomes "57", and "57" turned on
				// becomes "07" after padding. A prefix that is not a number throws
				// NumberFormatException.
				StringBuilder sb = new StringBuilder(timeEntity.getCmdHex());
				String timeHour = sb.substring(0, 2);
				int hour = Integer.parseInt(timeHour);
				// a disabled timer is stored with 50 added to its hour
				if (((ToggleButton) v).isChecked()) {
					if (hour >= 50) {
						hour = hour - 50;
					}
				} else {
					if (hour < 50) {
						hour = hour + 50;
					}
				}
				timeHour = String.valueOf(hour);
				// Pads to two digits so the rest of the command keeps its positions.
				if (timeHour.length() == 1) {
					timeHour = "0" + timeHour;
				}
				sb.replace(0, 2, timeHour);
				// The entity is left unchanged; only the rewritten command is passed on.
				onCommandChanged(position, sb.toString());
			}
		});
		// Character 0 selects defence ('0') or no defence ('1'), and characters 7 down to 1 mark
		// days one to seven. For example, "00000101" shows defence with days one and three.
		String week = timeEntity.getWeek();
		// When all seven days are set, the short all-week label is shown instead of listing each
		// day.
		if (week.equals("01111111")) {
			holder.weekText.setText(context.getString(R.string.defence) + " " + context.getString(R.string.week_all));
		} else if (week.equals("11111111")) {
			holder.weekText.setText(context.getString(R.string.no_defence) + " " + context.getString(R.string.week_all));
		} else {
			StringBuilder sb = new StringBuilder();
			if (week.charAt(0) == '0') {
				sb.append(context.getString(R.string.defence) + ", ");
			} else {
				sb.append(context.getString(R.string.no_defence) + ", ");
			}
			if (week.charAt(7) == '1') {
				sb.append(context.getString(R.string.one) + " ");
			} else {
				sb.append("");
			}
			if (week.charAt(6) == '1') {
				sb.append(context.getString(R.string.two) + " ");
			} else {
				sb.append("");
			}
			if (week.charAt(5) == '1') {
				sb.append(context.getString(R.string.three) + " ");
			} else {
				sb.append("");
			}
			if (week.charAt(4) == '1') {
				sb.append(context.getString(R.string.four) + " ");
			} else {
				sb.append("");
			}
			if (week.charAt(3) == '1') {
				sb.append(context.getString(R.string.five) + " ");
			} else {
				sb.append("");
			}
			if (week.charAt(2) == '1') {
				sb.append(context.getString(R.string.six) + " ");
			} else {
				sb.append("");
			}
			if (week.charAt(1) == '1') {
				sb.append(context.getString(R.string.seven));
			} else {
				sb.append("");
			}
			holder.weekText.setText(sb.toString());
		}
		return view;
	}

	/**
	 * Replaces the list reference and redraws; getCount and getView then read the new list.
	 */
	public void setTimes(ArrayList<TimeEntity> list) {
		this.timeList = list;
		notifyDataSetChanged();
	}

	/**
	 * Empty in this class; a subclass that overrides it receives the row position and the new
	 * command string.
	 */
	public void onCommandChanged(int position, String hexCommand) {

	}

	private class TimeViewHolder {
		TextView timeText;
		TextView weekText;
		ToggleButton switchToggle;
	}
}
