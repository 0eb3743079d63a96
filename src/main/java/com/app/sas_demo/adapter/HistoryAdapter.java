/*
 * Shows each history entry's date and total duration in a striped list row. getView builds a row
 * and its ViewHolder once. On each call it resets the background and refills both text views from
 * the held list, so recycled rows carry nothing over from their last position.
 */
package com.app.sas_demo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.sas_demo.R;
import com.app.sas_demo.model.HistoryBean;

import java.util.ArrayList;

public class HistoryAdapter extends ArrayAdapter<HistoryBean> {

	Activity activity;
	ArrayList<HistoryBean> historyBeens;

	public HistoryAdapter(Activity activity, ArrayList<HistoryBean> historyBeens) {
		// The base class gets no items; getCount supplies the size from the held list, so an empty
		// list shows no rows.
		super(activity, R.layout.lv_history_row);

		this.activity = activity;
		this.historyBeens = historyBeens;
	}
	
	@Override
	public int getCount() {
		return historyBeens.size();
	}
	
	static class ViewHolder {
		TextView tvHistoryRowDate, tvHistoryRowHours;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater viewInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the row root's layout parameters are not resolved
			// against the list.
			convertView = viewInflater.inflate(R.layout.lv_history_row, null);

			viewHolder = new ViewHolder();
			viewHolder.tvHistoryRowDate = (TextView) convertView.findViewById(R.id.tvHistoryRowDate);
			viewHolder.tvHistoryRowHours = (TextView) convertView.findViewById(R.id.tvHistoryRowHours);
			convertView.setTag(viewHolder);
			convertView.setTag(R.id.tvHistoryRowDate, viewHolder.tvHistoryRowDate);
			convertView.setTag(R.id.tvHistoryRowHours, viewHolder.tvHistoryRowHours);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Alternate row backgrounds
		if (position % 2 == 0) {
			// Both branches set a colour because a recycled row keeps its old one: position 0 gets
			// light grey, position 1 white, position 2 light grey again.
			convertView.setBackgroundColor(Color.parseColor("#EEEEEE"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		
		viewHolder.tvHistoryRowDate.setText(historyBeens.get(position).dateof);
		viewHolder.tvHistoryRowHours.setText(historyBeens.get(position).total_time_duration);
		
		// The tags repeat the displayed strings, so any tag reader sees the same values.
		viewHolder.tvHistoryRowDate.setTag(historyBeens.get(position).dateof);
		viewHolder.tvHistoryRowHours.setTag(historyBeens.get(position).total_time_duration);

		return convertView;
	}
}
