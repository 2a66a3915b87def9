/*
 * Lists timer entries as hour:minute plus the weekdays each one repeats on. The week is an
 * 8-character bit string read from the end: index 7 is Monday and index 1 Sunday, and index 0 is
 * not read. Rows reuse views through a holder, and setEntities swaps the list and redraws it.
 */
package com.selbenix.moudle.wp6.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbenix.moudle.wp6.activity.entity.TimeEntity;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.List;

public class TimeListAdapter extends BaseAdapter {

    private List<TimeEntity> entities;
    private Context context;

    public TimeListAdapter(Context context, List<TimeEntity> entities) {
        this.entities = entities;
        this.context = context;
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TimeEntity entity = entities.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.clock_list_item_wp6, null);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.weekView = (TextView) convertView.findViewById(R.id.tv_week);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Hour and minute are joined with a colon exactly as the entity returns them; no padding
        // is added here.
        viewHolder.timeView.setText(entity.getHour()+":"+entity.getMinute());

        String weekBits = entity.getWeek();
        // Only this exact string gets the all-week label. For example, "11111111" falls through
        // and lists all seven days by name.
        if (weekBits.equals("01111111")) {//一周全部
            viewHolder.weekView.setText(context.getString(R.string.week_all));
        } else {
            // Days are appended from Monday to Sunday, each but Sunday followed by a space. For
            // example, "00000101" selects indexes 7 and 5, giving Monday then Wednesday with a
            // trailing space. A string shorter than eight characters throws here.
            StringBuilder week = new StringBuilder();
            if (weekBits.charAt(7) == '1') {
                week.append(context.getString(R.string.monday)+" ");
            } else {
                week.append("");
            }
            if (weekBits.charAt(6) == '1') {
                week.append(context.getString(R.string.tuesday)+" ");
            } else {
                week.append("");
            }
            if (weekBits.charAt(5) == '1') {
                week.append(context.getString(R.string.wednesday)+" ");
            } else {
                week.append("");
            }
            if (weekBits.charAt(4) == '1') {
                week.append(context.getString(R.string.thirsday)+" ");
            } else {
                week.append("");
            }
            if (weekBits.charAt(3) == '1') {
                week.append(context.getString(R.string.friday)+" ");
            } else {
                week.append("");
            }
            if (weekBits.charAt(2) == '1') {
                week.append(context.getString(R.string.saturday)+" ");
            } else {
                week.append("");
            }
            if (weekBits.charAt(1) == '1') {
                week.append(context.getString(R.string.sunday));
            } else {
                week.append("");
            }
            viewHolder.weekView.setText(week.toString());
        }

        return convertView;
    }

    /**
     * The adapter keeps the given list itself rather than a copy, and redraws at once.
     */
    public void setEntities(ArrayList<TimeEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView timeView, weekView;
    }
}
