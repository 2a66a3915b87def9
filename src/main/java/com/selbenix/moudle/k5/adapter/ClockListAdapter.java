/*
 * Feeds a list of TimeEntity schedules to an AdapterView, one clock_list_item row per entry, and
 * reuses recycled rows through a ViewHolder kept in each row's tag. Each entry's week string is
 * read as eight characters. Character 0 picks the status text, and characters 1 to 7 flag the
 * days, from Sunday at index 1 to Monday at index 7. setTimeEntities swaps in a new list and tells
 * the view to refresh.
 */
package com.selbenix.moudle.k5.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbenix.moudle.k5.entity.TimeEntity;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.List;

public class ClockListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, not copied, so edits to the caller's list appear after
     * notifyDataSetChanged.
     */
    private List<TimeEntity> timeEntities;

    public ClockListAdapter(Context context, List<TimeEntity> timeEntities) {
        this.timeEntities = timeEntities;
        this.context = context;
    }

    @Override
    public int getCount() {
        return timeEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return timeEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TimeEntity timeEntity = timeEntities.get(position);
        ViewHolder viewHolder = null;
        // Only a fresh row is inflated and searched for its views; a recycled row already carries
        // its holder in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.clock_list_item, null);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.weekText = (TextView) convertView.findViewById(R.id.tv_week);
            viewHolder.switchStatusText = (TextView) convertView.findViewById(R.id.tv_switchStatus);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.timeText.setText(timeEntity.getHour() + ":" + timeEntity.getMinute());
        String weeks = timeEntity.getWeek();
        // The week string must have at least eight characters; a shorter or null string throws
        // here or in the lookups below.
        viewHolder.switchStatusText.setText(weeks.charAt(0) == '0' ? context.getString(R.string.bufang) : context.getString(R.string.chefang));
        // With all seven day flags set, either status value collapses into the single week_all
        // text.
        if (weeks.equals("01111111") || weeks.equals("11111111")) {//周日到周六
            viewHolder.weekText.setText(context.getString(R.string.week_all));
        } else {
            // Days are listed Monday first. For example, "00000101" gives the bufang text for the
            // status and the monday then wednesday strings, each followed by a space.
            StringBuilder sb = new StringBuilder();
            sb.append(weeks.charAt(7) == '1' ? context.getString(R.string.monday) + " " : "");
            sb.append(weeks.charAt(6) == '1' ? context.getString(R.string.tuesday) + " " : "");
            sb.append(weeks.charAt(5) == '1' ? context.getString(R.string.wednesday) + " " : "");
            sb.append(weeks.charAt(4) == '1' ? context.getString(R.string.thirsday) + " " : "");
            sb.append(weeks.charAt(3) == '1' ? context.getString(R.string.friday) + " " : "");
            sb.append(weeks.charAt(2) == '1' ? context.getString(R.string.saturday) + " " : "");
            sb.append(weeks.charAt(1) == '1' ? context.getString(R.string.sunday) + " " : "");
            viewHolder.weekText.setText(sb.toString());
        }

        return convertView;
    }

    private class ViewHolder {
        TextView timeText;
        TextView switchStatusText;
        TextView weekText;
    }

    public void setTimeEntities(ArrayList<TimeEntity> timeEntities) {
        this.timeEntities = timeEntities;
        notifyDataSetChanged();
    }

}
