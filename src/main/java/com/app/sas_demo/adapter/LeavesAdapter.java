/*
 * Lists leave requests as striped rows with the date range, the day count and a status coloured by
 * its value. getView creates a row and its ViewHolder once and reuses them for recycled rows. On
 * every call it resets the background, texts, tags and status colour from the entry at that
 * position, so no styling leaks between rows.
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
import com.app.sas_demo.model.LeaveHistoryBean;

import java.util.ArrayList;

public class LeavesAdapter extends ArrayAdapter<LeaveHistoryBean> {

	Activity activity;
	ArrayList<LeaveHistoryBean> leaveHistoryBeens;

	public LeavesAdapter(Activity activity, ArrayList<LeaveHistoryBean> leaveHistoryBeens) {
		// No items are handed to the base class; getCount and getView both read the held list
		// directly.
		super(activity, R.layout.lv_leaves_row);

		this.activity = activity;
		this.leaveHistoryBeens = leaveHistoryBeens;
	}
	
	@Override
	public int getCount() {
		return leaveHistoryBeens.size();
	}
	
	static class ViewHolder {
		TextView tvLeavesFromTo, tvLeavesDays, tvLeavesStatus;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater viewInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = viewInflater.inflate(R.layout.lv_leaves_row, null);

			viewHolder = new ViewHolder();
			viewHolder.tvLeavesFromTo = (TextView) convertView.findViewById(R.id.tvLeavesFromTo);
			viewHolder.tvLeavesDays = (TextView) convertView.findViewById(R.id.tvLeavesDays);
			viewHolder.tvLeavesStatus = (TextView) convertView.findViewById(R.id.tvLeavesStatus);
			convertView.setTag(viewHolder);
			convertView.setTag(R.id.tvLeavesFromTo, viewHolder.tvLeavesFromTo);
			convertView.setTag(R.id.tvLeavesDays, viewHolder.tvLeavesDays);
			convertView.setTag(R.id.tvLeavesStatus, viewHolder.tvLeavesStatus);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Alternate row backgrounds
		if (position % 2 == 0) {
			// Even positions get light grey and odd ones white; both cases are set because a
			// recycled row keeps its previous colour.
			convertView.setBackgroundColor(Color.parseColor("#EEEEEE"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		
		// The range is built as from + " - " + to, so "A" and "B" give "A - B".
		viewHolder.tvLeavesFromTo.setText(leaveHistoryBeens.get(position).date_from+" - "+leaveHistoryBeens.get(position).date_to);
		viewHolder.tvLeavesDays.setText(leaveHistoryBeens.get(position).total_days);
		viewHolder.tvLeavesStatus.setText(leaveHistoryBeens.get(position).status);
		
		// The tags hold the same strings as the displayed text.
		viewHolder.tvLeavesFromTo.setTag(leaveHistoryBeens.get(position).date_from+" - "+leaveHistoryBeens.get(position).date_to);
		viewHolder.tvLeavesDays.setTag(leaveHistoryBeens.get(position).total_days);
		viewHolder.tvLeavesStatus.setTag(leaveHistoryBeens.get(position).status);
		
		// The match ignores case, so "Approved" and "APPROVED" both turn green; any other status
		// uses the app orange. status must not be null, because equalsIgnoreCase is called on it.
		if(leaveHistoryBeens.get(position).status.equalsIgnoreCase("approved")){
			viewHolder.tvLeavesStatus.setTextColor(Color.parseColor("#43A047"));
		}else{
			viewHolder.tvLeavesStatus.setTextColor(activity.getResources().getColor(R.color.app_orange));
		}

		return convertView;
	}
}
