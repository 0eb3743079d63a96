/*
 * Fills the rows of a list of breaks with the raw start time, end time and duration from each
 * entry. A ViewHolder cached on the row lets recycled rows skip the view lookups. Every row is
 * reported as disabled, so the list gives rows no click or selection handling.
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
import com.app.sas_demo.model.BreakTimeBean;

import java.util.ArrayList;

public class BreakAdapterNew extends ArrayAdapter<BreakTimeBean> {

	Activity activity;
	ArrayList<BreakTimeBean> breakTimeBeen;

	public BreakAdapterNew(Activity activity, ArrayList<BreakTimeBean> breakTimeBeen) {
		// Only the layout goes to the base class; the item count and data come from the held list.
		super(activity, R.layout.lv_breaks_row_new);

		this.activity = activity;
		this.breakTimeBeen = breakTimeBeen;
	}
	
	@Override
	public int getCount() {
		return breakTimeBeen.size();
	}
	
	static class ViewHolder {
		TextView tvBreakIn, tvBreakOut, tvBreakDate, tvBreakDuration;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater viewInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = viewInflater.inflate(R.layout.lv_breaks_row_new, null);

			viewHolder = new ViewHolder();
			viewHolder.tvBreakIn = (TextView) convertView.findViewById(R.id.tvBreakIn);
			viewHolder.tvBreakOut = (TextView) convertView.findViewById(R.id.tvBreakOut);
			viewHolder.tvBreakDate = (TextView) convertView.findViewById(R.id.tvBreakDate);
			viewHolder.tvBreakDuration = (TextView) convertView.findViewById(R.id.tvBreakDuration);
			// The holder in the plain tag is what the recycle branch casts back; the keyed tags
			// store each view under its resource id.
			convertView.setTag(viewHolder);
			convertView.setTag(R.id.tvBreakIn, viewHolder.tvBreakIn);
			convertView.setTag(R.id.tvBreakOut, viewHolder.tvBreakOut);
			convertView.setTag(R.id.tvBreakDate, viewHolder.tvBreakDate);
			convertView.setTag(R.id.tvBreakDuration, viewHolder.tvBreakDuration);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Each field is rewritten on every call, so a recycled row never keeps the previous
		// entry's text.
		viewHolder.tvBreakIn.setText(breakTimeBeen.get(position).break_time_in);
		viewHolder.tvBreakOut.setText(breakTimeBeen.get(position).break_time_out);
		viewHolder.tvBreakDuration.setText(breakTimeBeen.get(position).breakDuration);

		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position makes all rows non-clickable, though they are still
		// drawn.
		return false;
	}
}
