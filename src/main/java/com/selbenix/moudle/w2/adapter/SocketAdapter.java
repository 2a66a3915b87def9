/*
 * Binds a list of SocketBean items to rows that show each socket's 1-based number, its on/off text
 * and a matching image. Views are reused through a SocketViewHolder stored as each row's tag.
 */
package com.selbenix.moudle.w2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenix.moudle.w1.activity.bean.SocketBean;
import com.selbenix.w18.R;

import java.util.List;

public class SocketAdapter extends BaseAdapter {

	private Context context;
	private List<SocketBean> beans;
	private LayoutInflater inflater;

	public SocketAdapter(Context context, List<SocketBean> beans) {
		this.context = context;
		// Only the reference to the caller's list is kept, so the caller's changes show after
		// notifyDataSetChanged.
		this.beans = beans;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		SocketBean bean = beans.get(position);
		SocketViewHolder holder;
		if (convertView == null) {
			holder = new SocketViewHolder();
			convertView = inflater.inflate(R.layout.horizontallistview_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.hv_image);
			holder.title = (TextView) convertView.findViewById(R.id.hv_title);
			holder.onoff = (TextView) convertView.findViewById(R.id.hv_onoff);
			convertView.setTag(holder);
		} else {
			holder = (SocketViewHolder) convertView.getTag();
		}
		holder.title.setText(String.valueOf(position + 1));
		holder.onoff.setText(bean.getOnoff());
		// A socket counts as on only when its text equals the localized R.string.on text; any
		// other value shows the off image and black text.
		if (bean.getOnoff().equals(
				context.getResources().getString(R.string.on))) {
			holder.image.setImageResource(R.drawable.socket_on);
			holder.onoff.setTextColor(context.getResources().getColor(R.color.main_bg_color));
		} else {
			holder.image.setImageResource(R.drawable.socket_off);
			holder.onoff.setTextColor(context.getResources().getColor(R.color.black));
		}
		return convertView;
	}

	private static class SocketViewHolder {
		TextView title;
		ImageView image;
		TextView onoff;
	}
}
