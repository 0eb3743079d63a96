/*
 * Renders one attendance history row per entry, with date, check-in time, check-out time and total
 * worked duration. Each row is inflated once, and its five text views are cached in a ViewHolder
 * stored as the row's tag. Later calls with a recycled row read the holder back and only rewrite
 * the text. The list is kept by reference, so changes to it appear after the adapter is notified
 * that its data changed.
 */
package com.app.sas_demo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.sas_demo.R;
import com.app.sas_demo.model.HistoryBean;

import java.util.ArrayList;

public class HistoryAdapterNew extends ArrayAdapter<HistoryBean> {

	Activity activity;
	ArrayList<HistoryBean> historyBeens;

	public HistoryAdapterNew(Activity activity, ArrayList<HistoryBean> historyBeens) {
		// Only the layout id goes up; getCount below uses the held list's size rather than the
		// base class's own item storage.
		super(activity, R.layout.lv_att_history_row);

		this.activity = activity;
		this.historyBeens = historyBeens;
	}
	
	@Override
	public int getCount() {
		return historyBeens.size();
	}
	
	static class ViewHolder {
		TextView tvAttendanceDate, tvViewDetail, tvCheckinT, tvChekoutT, tvWorkHrs;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater viewInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = viewInflater.inflate(R.layout.lv_att_history_row, null);

			viewHolder = new ViewHolder();
			viewHolder.tvAttendanceDate = (TextView) convertView.findViewById(R.id.tvAttendanceDate);
			viewHolder.tvViewDetail = (TextView) convertView.findViewById(R.id.tvViewDetail);
			viewHolder.tvCheckinT = (TextView) convertView.findViewById(R.id.tvCheckinT);
			viewHolder.tvChekoutT = (TextView) convertView.findViewById(R.id.tvChekoutT);
			viewHolder.tvWorkHrs = (TextView) convertView.findViewById(R.id.tvWorkHrs);
			convertView.setTag(viewHolder);
			convertView.setTag(R.id.tvAttendanceDate, viewHolder.tvAttendanceDate);
			convertView.setTag(R.id.tvViewDetail, viewHolder.tvViewDetail);
			convertView.setTag(R.id.tvCheckinT, viewHolder.tvCheckinT);
			convertView.setTag(R.id.tvChekoutT, viewHolder.tvChekoutT);
			convertView.setTag(R.id.tvWorkHrs, viewHolder.tvWorkHrs);
		}else {
			// This cast relies on every row having been built by the branch above, which set the
			// holder as the plain tag.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// tvViewDetail is looked up but given no text here, so it shows whatever its layout
		// defines.
		viewHolder.tvAttendanceDate.setText(historyBeens.get(position).dateof);
		viewHolder.tvCheckinT.setText(historyBeens.get(position).time_in);
		viewHolder.tvChekoutT.setText(historyBeens.get(position).time_out);
		viewHolder.tvWorkHrs.setText(historyBeens.get(position).total_time_duration);

		return convertView;
	}
}
