/*
 * Renders leave requests with separate from and to dates, a day count, a status and a combined
 * reason line. Each row is built once, with its five text views cached in a ViewHolder tag. Every
 * getView call rewrites the texts and picks a status colour and left-hand icon from three cases,
 * so a recycled row always reflects the entry at its current position.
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
import com.app.sas_demo.model.LeaveHistoryBean;

import java.util.ArrayList;

public class LeavesAdapterNew extends ArrayAdapter<LeaveHistoryBean> {

	Activity activity;
	ArrayList<LeaveHistoryBean> leaveHistoryBeens;

	public LeavesAdapterNew(Activity activity, ArrayList<LeaveHistoryBean> leaveHistoryBeens) {
		// Only the layout goes to the base class; the held list alone drives getCount and getView.
		super(activity, R.layout.lv_leaves_row_new);

		this.activity = activity;
		this.leaveHistoryBeens = leaveHistoryBeens;
	}
	
	@Override
	public int getCount() {
		return leaveHistoryBeens.size();
	}
	
	static class ViewHolder {
		TextView tvLeaveFrom, tvLeaveTo, tvLeaveDays, tvLeavesStatus, tvLeaveReason;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater viewInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = viewInflater.inflate(R.layout.lv_leaves_row_new, null);

			viewHolder = new ViewHolder();
			viewHolder.tvLeaveFrom = (TextView) convertView.findViewById(R.id.tvLeaveFrom);
			viewHolder.tvLeaveTo = (TextView) convertView.findViewById(R.id.tvLeaveTo);
			viewHolder.tvLeaveDays = (TextView) convertView.findViewById(R.id.tvLeaveDays);
			viewHolder.tvLeavesStatus = (TextView) convertView.findViewById(R.id.tvLeavesStatus);
			viewHolder.tvLeaveReason = (TextView) convertView.findViewById(R.id.tvLeaveReason);
			convertView.setTag(viewHolder);
			convertView.setTag(R.id.tvLeaveFrom, viewHolder.tvLeaveFrom);
			convertView.setTag(R.id.tvLeaveTo, viewHolder.tvLeaveTo);
			convertView.setTag(R.id.tvLeaveDays, viewHolder.tvLeaveDays);
			convertView.setTag(R.id.tvLeavesStatus, viewHolder.tvLeavesStatus);
			// Keyed tags must use resource ids as keys, which these are; the recycle branch reads
			// back only the plain-tag holder.
			convertView.setTag(R.id.tvLeaveReason, viewHolder.tvLeaveReason);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tvLeaveFrom.setText(leaveHistoryBeens.get(position).date_from);
		viewHolder.tvLeaveTo.setText(leaveHistoryBeens.get(position).date_to);
		viewHolder.tvLeaveDays.setText(leaveHistoryBeens.get(position).total_days);
		viewHolder.tvLeavesStatus.setText(leaveHistoryBeens.get(position).status);
		// The reason line joins the two reason fields with " - ", so "X" and "Y" give "X - Y".
		viewHolder.tvLeaveReason.setText(leaveHistoryBeens.get(position).reason+" - "+leaveHistoryBeens.get(position).leave_reason);
		
		// Status colour and left-hand icon
		if(leaveHistoryBeens.get(position).status.equalsIgnoreCase("approved")){
			viewHolder.tvLeavesStatus.setTextColor(activity.getResources().getColor(R.color.checkin_tab));
			// Passing null for top, right and bottom clears those drawables, and this variant
			// sizes the icon from the drawable's own bounds.
			viewHolder.tvLeavesStatus.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.approved), null, null, null);
		}else if(leaveHistoryBeens.get(position).status.equalsIgnoreCase("rejected")){
			viewHolder.tvLeavesStatus.setTextColor(activity.getResources().getColor(R.color.checkuot_tab));
			viewHolder.tvLeavesStatus.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.reject), null, null, null);
		}else{
			viewHolder.tvLeavesStatus.setTextColor(activity.getResources().getColor(R.color.leaves_tab));
			// Every branch sets both the colour and the icon, so a recycled row never shows the
			// previous entry's status styling.
			viewHolder.tvLeavesStatus.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.pending), null, null, null);
		}

		return convertView;
	}
}
